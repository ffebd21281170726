/*
 * Hosts the home screen: a map fragment and a user-center fragment inside a drawer that stays
 * locked closed until the map asks to open it. Each fragment reports taps as action strings, and
 * the two switch-based handlers turn those strings into launches of other screens. The handlers
 * read the shared ride state from GCUseStateManager and the locally cached user info. Several
 * actions need a country code from the map service; when it is empty they check location
 * permission, fetch the last location and country, and only then continue. Between onStart and
 * onStop three local broadcast receivers keep the fragments in step with ride-state and user-info
 * updates and close the screen on logout.
 */
package com.solrazo.cycle.android.modules.main.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.utils.BluetoothUtil;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.launch.GCNewFeatureActivity;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;
import com.solrazo.cycle.android.modules.main.fragment.GCMainMapFragment;
import com.solrazo.cycle.android.modules.main.fragment.GCUserCenterFragment;
import com.solrazo.cycle.android.modules.other.GCWebpageActivity;
import com.solrazo.cycle.android.modules.ubike.activity.GCHelpCentreActivity;
import com.solrazo.cycle.android.modules.unlock.GCUnlockManager;
import com.solrazo.cycle.android.modules.unlock.activity.GCDialogUnlockActivity;
import com.solrazo.cycle.android.modules.unlock.activity.GCFetchBikeNoActivity;
import com.solrazo.cycle.android.modules.unlock.activity.GCLockedRequestActivity;
import com.solrazo.cycle.android.modules.usercenter.grabpay.GCChoosePaymentTypeActivity;
import com.solrazo.cycle.android.modules.usercenter.grabpay.GCPaymentActivity;
import com.solrazo.cycle.android.modules.usercenter.grabpay.GCWalletActivity;
import com.solrazo.cycle.android.modules.usercenter.marketplace.GCMarketPlaceActivity;
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCOrderListActivity;
import com.solrazo.cycle.android.modules.usercenter.settings.GCChangeLocationActivity;
import com.solrazo.cycle.android.modules.usercenter.settings.GCSettingActivity;
import com.leanplum.Leanplum;

public class GCMainActivity extends GCBaseActivity
        implements
        GCMainMapFragment.OnGCMainMapFragmentActionListener,
        GCUserCenterFragment.OnGCUserCenterFragmentActionListener {
    /**
     * Request code for the "We Can't Find You" dialog; onActivityResult opens the location chooser
     * whenever a result with this code arrives, whatever the result code.
     */
    private static final int REQUEST_CODE_COUNTRY = 1;
    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;
    /**
     * Static, so it lives as long as the process: the homepage event in onCreate is reported once
     * per process even when the activity is recreated, and nothing here resets it.
     */
    private static boolean started;

    /**
     * Starts this activity with a plain intent that has no extras or flags.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, GCMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Each receiver is created once per activity; the same instance is registered in onStart and
     * unregistered in onStop.
     */
    private GCUseStateReceiver mUseStateReceiver = new GCUseStateReceiver();
    private GCUserInfoReceiver mUserInfoReceiver = new GCUserInfoReceiver();
    private GCLoginReceiver mLoginReceiver = new GCLoginReceiver();

    private DrawerLayout drawer_layout = null;

    private GCMainMapFragment mainMapfragment = null;
    private GCUserCenterFragment userCenterFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        //只在第一次进来时上报首页事件
        if (!started) {
            started = true;
            GCUserInfoBean userInfo = GCUserInfoManager.getInstance().getUserInfoFromLocal();
            String membershipStatus;
            // Maps the numeric membership status to its tracking label; any value other than 1 or
            // 2 is reported as "never bought", the same as 0.
            switch (userInfo.getMembershipStatus()) {
                case 0: membershipStatus = "never bought";
                    break;
                case 1: membershipStatus = "is on plan";
                    break;
                case 2: membershipStatus = "expired";
                    break;
                default: membershipStatus = "never bought";
            }
            // Picks the suggested next step. Deposit 0 with membership 0 gives "sign up". Deposit
            // 1 with membership 2 gives "ride", because either flag being 1 is enough. Deposit 0
            // with membership 2 fails both tests and gives "choose plan".
            if (userInfo.getDepositStatus() == 0 && userInfo.getMembershipStatus() == 0) {
                GCEventTrackingUtil.INSTANCE.trackDefaultHomepage(membershipStatus, "sign up");
            } else if (userInfo.getDepositStatus() == 1 || userInfo.getMembershipStatus() == 1) {
                GCEventTrackingUtil.INSTANCE.trackDefaultHomepage(membershipStatus, "ride");
            } else {
                GCEventTrackingUtil.INSTANCE.trackDefaultHomepage(membershipStatus, "choose plan");
            }
        }
        drawer_layout = findViewById(R.id.drawer_layout);
        // Both fragments are declared in activity_main and looked up by id; the casts and the
        // listener calls at the end of onCreate rely on the layout containing them.
        mainMapfragment = (GCMainMapFragment) getSupportFragmentManager().findFragmentById(R.id.mainmap_fragment);
        userCenterFragment = (GCUserCenterFragment) getSupportFragmentManager().findFragmentById(R.id.usercenter_fragment);
        //锁侧滑
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The drawer is locked closed, so it cannot be swiped open; only openDrawer from the map's
        // user-center action opens it. This listener unlocks the drawer while it is open so it can
        // be swiped shut, then locks it again once it is closed.
        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer requests fresh user info from the network so the user center
                // can show current data, and moves the analytics state to the profile state.
                GCUserInfoManager.getInstance().getUserInfoFromNetwork();
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                Leanplum.advanceTo(GCEventTrackingUtil.STATE_PROFILE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                // Relocks the drawer so an edge swipe cannot reopen it, and returns the analytics
                // state to the homepage.
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                Leanplum.advanceTo(GCEventTrackingUtil.STATE_HOMEPAGE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Registers this activity as the target of both fragments' action callbacks, handled by
        // the two on...Action methods below.
        mainMapfragment.setOnGCMainMapFragmentActionListener(this);
        userCenterFragment.setOnGCUserCenterFragmentActionListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible the analytics state is set to homepage, matching
        // what onDrawerClosed does.
        Leanplum.advanceTo(GCEventTrackingUtil.STATE_HOMEPAGE);
        // Receivers are registered here and removed in onStop, so broadcasts arrive only while the
        // screen is visible; the state pushed below covers any changes missed while stopped.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mUseStateReceiver, new IntentFilter("com.solrazo.cycle.android.state.update"));

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mUserInfoReceiver, new IntentFilter("com.pridatro.cycle.userinfo.update"));

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mLoginReceiver, new IntentFilter(GCUserInfoManager.BROADCAST_Logout));
        // Pulls the current status and bean from the shared use-state manager into the map
        // fragment and refreshes both fragments, the same work the receivers do for each
        // broadcast.
        mainMapfragment.setStatusAndBean(GCUseStateManager.getInstance().getStatus(), GCUseStateManager.getInstance().getBean());
        userCenterFragment.setData();
        mainMapfragment.refreshFlow();

        // When a ride is in use and the bean is an order whose brand id is 1, the order is handed
        // to the unlock manager for lock observation; any other brand id skips this step.
        if (GCUseStateManager.getInstance().getStatus() == GCUseStateManager.Status.USE && GCUseStateManager.getInstance().getBean() instanceof GCOrderBean) {
            GCOrderBean bean = (GCOrderBean) GCUseStateManager.getInstance().getBean();
            if (bean.getBrandId() == 1) {
                GCUnlockManager.Companion.getInstance().setLockObserver(bean);
            }
        }
    }

    @Override
    protected void onStop() {
        // Removes all three receivers registered in onStart, one unregister for each registration.
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserInfoReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUseStateReceiver);
    }

    /**
     * On a ride-state broadcast it re-reads status and bean from the manager rather than from the
     * intent, so any extras in the broadcast are ignored.
     */
    private final class GCUseStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mainMapfragment.setStatusAndBean(GCUseStateManager.getInstance().getStatus(), GCUseStateManager.getInstance().getBean());
        }
    }

    /**
     * On a user-info broadcast it refreshes the user-center data and the map fragment's flow, as
     * onStart does.
     */
    private final class GCUserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            userCenterFragment.setData();
            mainMapfragment.refreshFlow();
        }
    }

    private final class GCLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the logout action, so this check holds for every broadcast
            // delivered here; on logout the new-feature screen opens and this screen finishes.
            if (intent.getAction().equals(GCUserInfoManager.BROADCAST_Logout)) {
                GCNewFeatureActivity.launch(GCMainActivity.this);
                finish();
            }
        }
    }

    //Main Map
    @Override
    public void onGCMainMapFragmentAction(String action) {
        // Dispatches on the action string from the map fragment; an unknown action falls through
        // to default and does nothing.
        switch (action) {
            case GCMainMapFragment.AC_USERCENTER:
                // Opens the drawer from the left; this is the only path past the lock set in
                // onCreate.
                drawer_layout.openDrawer(Gravity.LEFT);
                break;
            case GCMainMapFragment.AC_ORDER:
                // Opens payment only when the ride has stopped and the bean is an order, passing
                // its id as a string with the "from_payment_failed" source; in any other state
                // nothing happens.
                if (GCUseStateManager.getInstance().getStatus() == GCUseStateManager.Status.STOP && GCUseStateManager.getInstance().getBean() instanceof GCOrderBean) {
                    GCPaymentActivity.launch(this, "from_payment_failed", ((GCOrderBean) GCUseStateManager.getInstance().getBean()).getId().toString(), "");
                }
                break;
            case GCMainMapFragment.AC_VIEW:
                // The wallet needs a known country. With a country code already set the wallet
                // opens at once. Otherwise, if fine or coarse location is granted, the last
                // location and country are fetched first; without either permission, both are
                // requested. The same three-way pattern repeats in the unlock, pay and user-center
                // wallet actions.
                if (TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
                    if (ContextCompat.checkSelfPermission(GCMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(GCMainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        GCBaseMapService.getMapService().getLastLocationAndCountry(new GCBaseMapService.OnMapServiceListener() {
                            @Override
                            public void onUpdateLocationFinished(GCBaseMapService.Coordinate2D coordinate2D) {
                                super.onUpdateLocationFinished(coordinate2D);
                                hideLoadingView();
                                // Even on success, the next screen opens only if a current
                                // location and a country code are both now available; if not, the
                                // loading view is hidden and nothing else happens.
                                if (GCBaseMapService.getMapService().getCurLocation() == null || TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
                                    return;
                                }
                                GCWalletActivity.launch(GCMainActivity.this);
                            }

                            @Override
                            public void onErrorOccured(GCBaseMapService.Error error) {
                                super.onErrorOccured(error);
                                // On a location error a single-button dialog is shown with
                                // REQUEST_CODE_COUNTRY, and its result leads to the manual
                                // location screen in onActivityResult.
                                GCCommonDialogActivity.launchWithRequestCodeSingleButtonMode(GCMainActivity.this, "We Can't Find You", "Select your location instead.", "Next", true, REQUEST_CODE_COUNTRY);
                                hideLoadingView();
                            }
                        });
                        // Shown after the lookup is requested; both callback paths hide it again.
                        showProgressLoadingView("Locating...");
                    } else {
                        // Asks for both location permissions; the answer is handled in
                        // onRequestPermissionsResult, which does not resume this action.
                        ActivityCompat.requestPermissions(GCMainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);

                    }
                } else {
                    GCWalletActivity.launch(GCMainActivity.this);
                }
                break;
            case GCMainMapFragment.AC_UNLOCK:
                // Unlocking first requires Bluetooth; when it is off a dialog activity is shown
                // and the method returns before any location check.
                if (!BluetoothUtil.isBluetoothEnable()) {
                    GCDialogUnlockActivity.Companion.launch(GCMainActivity.this);
                    return;
                }
                // The same country-code pattern as the wallet action, but it ends in the bike
                // number screen.
                if (TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
                    if (ContextCompat.checkSelfPermission(GCMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(GCMainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        GCBaseMapService.getMapService().getLastLocationAndCountry(new GCBaseMapService.OnMapServiceListener() {
                            @Override
                            public void onUpdateLocationFinished(GCBaseMapService.Coordinate2D coordinate2D) {
                                super.onUpdateLocationFinished(coordinate2D);
                                hideLoadingView();
                                if (GCBaseMapService.getMapService().getCurLocation() == null || TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
                                    return;
                                }
                                GCFetchBikeNoActivity.Companion.launch(GCMainActivity.this);
                            }

                            @Override
                            public void onErrorOccured(GCBaseMapService.Error error) {
                                super.onErrorOccured(error);
                                GCCommonDialogActivity.launchWithRequestCodeSingleButtonMode(GCMainActivity.this, "We Can't Find You", "Select your location instead.", "Next", true, REQUEST_CODE_COUNTRY);
                                hideLoadingView();
                            }
                        });
                        showProgressLoadingView("Locating...");
                    } else {
                        ActivityCompat.requestPermissions(GCMainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);

                    }
                } else {
                    GCFetchBikeNoActivity.Companion.launch(GCMainActivity.this);
                }
                break;
            case GCMainMapFragment.AC_HELPCENTER:
                // With a ride in use on an order bean, the help centre gets true and the order;
                // otherwise it gets false and null. The break inside the if skips the second
                // launch.
                if (GCUseStateManager.getInstance().getStatus() == GCUseStateManager.Status.USE && GCUseStateManager.getInstance().getBean() instanceof GCOrderBean) {
                    GCHelpCentreActivity.launch(GCMainActivity.this, true, (GCOrderBean) GCUseStateManager.getInstance().getBean());
                    break;
                }
                GCHelpCentreActivity.launch(GCMainActivity.this, false, null);
                break;
            case GCMainMapFragment.AC_PAY:
                // The same country-code pattern, ending in the payment-type chooser with argument
                // 0.
                if (TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
                    if (ContextCompat.checkSelfPermission(GCMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(GCMainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        GCBaseMapService.getMapService().getLastLocationAndCountry(new GCBaseMapService.OnMapServiceListener() {
                            @Override
                            public void onUpdateLocationFinished(GCBaseMapService.Coordinate2D coordinate2D) {
                                super.onUpdateLocationFinished(coordinate2D);
                                hideLoadingView();
                                if (GCBaseMapService.getMapService().getCurLocation() == null || TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
                                    return;
                                }
                                GCChoosePaymentTypeActivity.launch(GCMainActivity.this, 0);
                            }

                            @Override
                            public void onErrorOccured(GCBaseMapService.Error error) {
                                super.onErrorOccured(error);
                                GCCommonDialogActivity.launchWithRequestCodeSingleButtonMode(GCMainActivity.this, "We Can't Find You", "Select your location instead.", "Next", true, REQUEST_CODE_COUNTRY);
                                hideLoadingView();
                            }
                        });
                        showProgressLoadingView("Locating...");
                    } else {
                        ActivityCompat.requestPermissions(GCMainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    GCChoosePaymentTypeActivity.launch(GCMainActivity.this, 0);
                }
                break;
            case GCMainMapFragment.AC_RETURN:
                // Only a ride in use with an order bean can start the lock request; in any other
                // state the action is ignored.
                if (GCUseStateManager.getInstance().getStatus() == GCUseStateManager.Status.USE && GCUseStateManager.getInstance().getBean() instanceof GCOrderBean) {
                    GCOrderBean bean = (GCOrderBean) GCUseStateManager.getInstance().getBean();
                    GCLockedRequestActivity.Companion.launch(this, bean);
                }
                break;
            default:
                break;
        }
    }


    //User Center
    @Override
    public void onGCUserCenterFragmentAction(String action) {
        // Dispatches on the user-center fragment's action string; an unknown action does nothing.
        switch (action) {
            case GCUserCenterFragment.AC_MARKETPLACE:
                GCMarketPlaceActivity.launch(GCMainActivity.this);
                break;
            case GCUserCenterFragment.AC_HELPCENTER:
                // The same help centre choice as the map fragment's help action.
                if (GCUseStateManager.getInstance().getStatus() == GCUseStateManager.Status.USE && GCUseStateManager.getInstance().getBean() instanceof GCOrderBean) {
                    GCHelpCentreActivity.launch(GCMainActivity.this, true, (GCOrderBean) GCUseStateManager.getInstance().getBean());

                    break;
                }
                GCHelpCentreActivity.launch(GCMainActivity.this, false, null);
                break;
            case GCUserCenterFragment.AC_USERSETTINGS:
                GCSettingActivity.launch(GCMainActivity.this);
                break;
            case GCUserCenterFragment.AC_USERGUIDE:
                GCWebpageActivity.launchUserGuide(GCMainActivity.this);
                break;
            case GCUserCenterFragment.AC_USERAGREEMENT:
                GCWebpageActivity.launchUserAgreement(GCMainActivity.this);
                break;
            case GCUserCenterFragment.AC_WALLET:
                //没打开
                if (GCUserInfoManager.getInstance().getUserInfoFromLocal().getGrabPayStatus() == 0) {
                    // Payment status 0 takes the country-code pattern toward the payment-type
                    // chooser, status 1 opens the wallet directly, and any other value does
                    // nothing. The status comes from the locally cached user info.
                    if (TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
                        if (ContextCompat.checkSelfPermission(GCMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(GCMainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            GCBaseMapService.getMapService().getLastLocationAndCountry(new GCBaseMapService.OnMapServiceListener() {
                                @Override
                                public void onUpdateLocationFinished(GCBaseMapService.Coordinate2D coordinate2D) {
                                    super.onUpdateLocationFinished(coordinate2D);
                                    hideLoadingView();
                                    if (GCBaseMapService.getMapService().getCurLocation() == null || TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
                                        return;
                                    }
                                    GCChoosePaymentTypeActivity.launch(GCMainActivity.this, 0);
                                }

                                @Override
                                public void onErrorOccured(GCBaseMapService.Error error) {
                                    super.onErrorOccured(error);
                                    GCCommonDialogActivity.launchWithRequestCodeSingleButtonMode(GCMainActivity.this, "We Can't Find You", "Select your location instead.", "Next", true, REQUEST_CODE_COUNTRY);
                                    hideLoadingView();
                                }
                            });
                            showProgressLoadingView("Locating...");
                        } else {
                            ActivityCompat.requestPermissions(GCMainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                        }
                    } else {
                        GCChoosePaymentTypeActivity.launch(GCMainActivity.this, 0);
                    }
                } else if (GCUserInfoManager.getInstance().getUserInfoFromLocal().getGrabPayStatus() == 1) {
                    GCWalletActivity.launch(GCMainActivity.this);
                }
                break;
            case GCUserCenterFragment.AC_ORDER:
                GCOrderListActivity.launch(GCMainActivity.this);
                break;
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for REQUEST_CODE_COUNTRY, including a cancel, opens the location chooser;
        // other request codes are ignored.
        if (requestCode == REQUEST_CODE_COUNTRY) {
            GCChangeLocationActivity.launch(GCMainActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts as granted if any requested permission was granted, so fine or coarse alone is
        // enough, matching the check made before the request. An empty result array leaves it
        // false.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            boolean permissionOK = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionOK = true;
                }
            }
            if (permissionOK) {
                // Starts a location and country lookup with no listener, so nothing runs when it
                // finishes; the tapped action is not repeated, and the user has to tap it again.
                GCBaseMapService.getMapService().getLastLocationAndCountry(null);
            } else {
                // With neither permission granted, a toast asks the user to allow location access
                // in Settings.
                ToastUtil.showToastGravity("We need to know where you are. Give us location access in Settings.");
            }
        }
    }

}
