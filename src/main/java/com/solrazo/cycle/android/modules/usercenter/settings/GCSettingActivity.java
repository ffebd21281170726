/*
 * Settings screen with entries for changing location, showing about-us and logging out. The
 * change-location entry and the view with id view appear only when the map service has no country
 * code. onResume checks this each time the screen returns, so a code chosen in
 * GCChangeLocationActivity hides the entry once the user comes back. If no code is known but a
 * location permission is granted, it looks up the last location behind a loading view and decides
 * from the result. Logout sends a GCLogoutRequestModel: success clears user info, opens
 * GCNewFeatureActivity and closes this screen, while failure shows the server message.
 */
package com.solrazo.cycle.android.modules.usercenter.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.launch.GCNewFeatureActivity;
import com.solrazo.cycle.android.requestmodel.GCLogoutRequestModel;
import com.leanplum.Leanplum;

import java.util.Map;

public class GCSettingActivity extends GCBaseActivity implements View.OnClickListener {

    private GCTitleBar title_bar;
    private TextView tv_change_location, tv_about_us, tv_logout;
    /**
     * Shown and hidden together with tv_change_location in each branch of initLocation.
     */
    private View view;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, GCSettingActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // As in the change-location screen, the title bar id comes from the com.solrazo.cycle.adr
        // R class.
        title_bar = findViewById(com.solrazo.cycle.adr.R.id.title_bar);
        tv_change_location = findViewById(R.id.tv_change_location);
        view = findViewById(R.id.view);
        tv_about_us = findViewById(R.id.tv_about_us);
        tv_logout = findViewById(R.id.tv_logout);

        tv_change_location.setTypeface(FontUtil.getSanomatSansRegular());
        tv_about_us.setTypeface(FontUtil.getSanomatSansRegular());
        tv_logout.setTypeface(FontUtil.getSanomatSansRegular());
        // Only the left title button is handled: it goes back, then records the back event for the
        // settings screen.
        title_bar.setOnTitleItemActionListener((view, tag) -> {
            switch (tag){
                case GCTitleBar.TAG_BTN_LEFT:
                    onBackPressed();
                    GCEventTrackingUtil.INSTANCE.trackBack(GCEventTrackingUtil.STATE_USER_SETTINGS);
                    break;
            }
        });
        tv_change_location.setOnClickListener(this);
        tv_about_us.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Run in onResume rather than onCreate so that a country code set while this screen was
        // hidden is picked up on return.
        initLocation();
    }

    private void initLocation(){
        // A known country code means the location no longer needs choosing, so the entry is
        // hidden.
        if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())){
            tv_change_location.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }else {
            // Either fine or coarse location permission is enough to try a lookup.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(GCSettingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                GCBaseMapService.getMapService().getLastLocationAndCountry(new GCBaseMapService.OnMapServiceListener() {
                    @Override
                    public void onUpdateLocationFinished(GCBaseMapService.Coordinate2D coordinate2D) {
                        super.onUpdateLocationFinished(coordinate2D);
                        hideLoadingView();
                        // The code is read again after the lookup, which may have stored one in
                        // the map service.
                        if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())){
                            tv_change_location.setVisibility(View.GONE);
                            view.setVisibility(View.GONE);
                        }else {
                            tv_change_location.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onErrorOccured(GCBaseMapService.Error error) {
                        super.onErrorOccured(error);
                        // A failed lookup leaves the code unknown, so the entry is shown to let
                        // the user pick a country by hand.
                        tv_change_location.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                        hideLoadingView();
                    }
                });
                // The loading view stays up until one of the two callbacks hides it.
                showProgressLoadingView(getString(R.string.loading));
            }else {
                // Without any location permission no lookup is tried, and the user must pick a
                // country by hand.
                tv_change_location.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            }
        }

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_change_location:
                GCEventTrackingUtil.INSTANCE.trackChangeLocation();
                GCChangeLocationActivity.launch(GCSettingActivity.this);
                break;
            case R.id.tv_about_us:
                GCEventTrackingUtil.INSTANCE.trackAboutUs();
                // GCAboutUsActivity exposes launch through its companion object.
                GCAboutUsActivity.Companion.launch(GCSettingActivity.this);
                break;
            case R.id.tv_logout:
                logout();
                break;
        }
    }

    private void logout(){
        GCLogoutRequestModel model = new GCLogoutRequestModel();
        model.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccessStringMap(Map<String, String> map) {
                super.onSuccessStringMap(map);
                hideLoadingView();
                // User info is cleared before the next screen opens, so that screen starts with no
                // user data.
                GCUserInfoManager.getInstance().clearUserInfo();
                GCNewFeatureActivity.launch(GCSettingActivity.this);
                // Finishing removes the settings screen from the back stack after logout.
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // The server message is shown and the user stays on this screen.
                ToastUtil.showToastGravity(message);
                hideLoadingView();
            }
        });
        // The loading view is shown before the request starts and hidden by whichever callback
        // runs.
        showProgressLoadingView(getString(R.string.loading));
        // The group key is built from this activity's hash code, tying the request to this
        // instance's group.
        GCBaseHttpRequest.startWithModelAndGroupKey(model, String.valueOf(this.hashCode()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Leanplum.advanceTo(GCEventTrackingUtil.STATE_USER_SETTINGS);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null clears the Leanplum state when the screen is no longer visible.
        Leanplum.advanceTo(null);
    }
}
