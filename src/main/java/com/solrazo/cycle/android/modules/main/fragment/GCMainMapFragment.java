/*
 * Drives the main map screen of a bike-sharing app. It shows nearby bikes and parking spots as map
 * markers, a detail card for a tapped bike, top banners for unpaid orders and membership, a row of
 * brand entries, a sign-up guide card and the ride-in-progress card. An outside caller pushes the
 * ride state through setStatusAndBean. That method swaps which panels are visible and records the
 * state in mStatus, which the map callbacks and button handlers read to decide whether to fetch
 * bikes, track events or show details. Results from fetchBikes are diffed against mBikeBeanMap and
 * mParkBeanMap so only changed markers are removed and added. Actions that leave this screen are
 * sent as AC_ string codes to the registered OnGCMainMapFragmentActionListener rather than handled
 * here.
 */
package com.solrazo.cycle.android.modules.main.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseMapFragment;
import com.solrazo.cycle.android.bean.GCBikeBean;
import com.solrazo.cycle.android.bean.GCBrandBean;
import com.solrazo.cycle.android.bean.GCNearbyListBean;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.bean.GCParkBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCBillingModelBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.bean.GCViewModelBean;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsManager;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.SPUtil;
import com.solrazo.cycle.android.libmap.GCBaseMap;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;
import com.solrazo.cycle.android.modules.unlock.GCUnlockManager;
import com.solrazo.cycle.android.modules.usercenter.grabpay.GCPaymentActivity;
import com.solrazo.cycle.android.modules.usercenter.marketplace.GCMarketPlaceActivity;
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCOrderDetailActivity;
import com.solrazo.cycle.android.requestmodel.GCNearbyBikesRequestModel;
import com.leanplum.Leanplum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面-地图
 */
public class GCMainMapFragment extends GCBaseMapFragment {

    /**
     * Action codes handed to OnGCMainMapFragmentActionListener; the fragment only reports them and
     * leaves navigation to the listener. AC_VIEW comes from both membership banners, AC_PAY from
     * the unlock button and the guide card, and AC_HELPCENTER from both help buttons.
     */
    public static final String AC_USERCENTER = "AC_USERCENTER";
    public static final String AC_ORDER = "AC_ORDER";
    public static final String AC_VIEW = "AC_VIEW";
    public static final String AC_PAY = "AC_PAY";
    public static final String AC_UNLOCK = "AC_UNLOCK";
    public static final String AC_HELPCENTER = "AC_HELPCENTER";
    public static final String AC_RETURN = "AC_RETURN";
    /**
     * A preference key, not an action code. It is set true the first time the brand panel is
     * opened, after which setMarketPlace shows the white message icon instead of the red one.
     */
    public static final String MESSAGE_HAS_CLICKED = "MESSAGE_HAS_CLICKED";

    /**
     * Last state applied by setStatusAndBean. It is written only at the end of that method, so
     * inside its switch it still holds the previous state; that is how transitions such as USE to
     * NONE are detected. It starts as Status.NULL, so the map callbacks fetch nothing until a NONE
     * or STOP state arrives.
     */
    private int mStatus = GCUseStateManager.Status.NULL;
    /**
     * Bean delivered with the latest state. Every branch that uses it first checks for
     * GCOrderBean, since other bean types or null can arrive.
     */
    private GCBaseBean mBean = null;
    /**
     * Bikes currently drawn on the map, keyed by bike number. addMapBikes diffs each new result
     * against it, and marker clicks look bikes up in it by annotation id.
     */
    private Map<String, GCBikeBean> mBikeBeanMap = new HashMap<String, GCBikeBean>();
    /**
     * Parks currently drawn, keyed by park id. addMapParks diffs against it the same way as for
     * bikes, but compares on the image string.
     */
    private Map<String, GCParkBean> mParkBeanMap = new HashMap<String, GCParkBean>();
    /**
     * Park icon holders keyed by image string. Nothing in this class clears it, so each distinct
     * image gets one GCViewModelBean, reused by every later park with that image.
     */
    private Map<String, GCViewModelBean> mParkImageMap = new HashMap<String, GCViewModelBean>();
    /**
     * Map center of the last fetch triggered by panning. A pan that ends within 200 of this point
     * does not fetch again.
     */
    private GCBaseMapService.Coordinate2D mVisualCenterCache;
    /**
     * Lets the first location fix trigger one fetch. It is cleared after that fetch and set again
     * only when the state goes from USE to NONE, so the next fix after a ride reloads the bikes.
     */
    private boolean needToRefresh = true;

    /**
     * May be null; every call site checks for null before forwarding an action.
     */
    private OnGCMainMapFragmentActionListener mOnGCMainMapFragmentActionListener;

    /**
     * Map callbacks, passed both to generateMapView and to addMapAnnotations, so bike markers
     * report their clicks here. Park markers are added without it.
     */
    private GCBaseMap.OnMapListener mapListener = new GCBaseMap.OnMapListener() {

        @Override
        public void onMapUpdateLocationFinished(GCBaseMapService.Coordinate2D locationCoordinate) {
            // Fetches around the user's location only in NONE or STOP, and only while
            // needToRefresh is set, so repeated location fixes do not reload the bikes.
            if ((mStatus == GCUseStateManager.Status.NONE || mStatus == GCUseStateManager.Status.STOP) && needToRefresh) {
                fetchBikes(locationCoordinate.getLongitude(), locationCoordinate.getLatitude(), 3);
                needToRefresh = false;
            }
        }

        @Override
        public void onMapVisualCenterDidChange(GCBaseMapService.Coordinate2D visualCenter) {
            // Panning loads bikes only when no ride is active or being unlocked.
            if (mStatus == GCUseStateManager.Status.NONE || mStatus == GCUseStateManager.Status.STOP) {
                // The cache moves only when a fetch is made, so distance is measured from the last
                // fetch point, not from the last event. For example, two pans of 150 in the same
                // direction give 300 from the cache on the second pan, which then fetches.
                if (mVisualCenterCache != null && GCBaseMapService.getMapService().calculateDistance(mVisualCenterCache, visualCenter) < 200) {
                    return;
                }
                mVisualCenterCache = visualCenter;
                fetchBikes(visualCenter.getLongitude(), visualCenter.getLatitude(), 3);
                // The center pin animates only when a fetch actually starts.
                iv_pin.startAnimation(map_pin_jump);
            }
        }

        @Override
        public void onMapAnnotaionClicked(String annotationId) {
            // Marker clicks are ignored while riding or unlocking. Parks carry no listener, so ids
            // arriving here are bike numbers; an id not found in mBikeBeanMap shows nothing.
            if (mStatus == GCUseStateManager.Status.NONE || mStatus == GCUseStateManager.Status.STOP) {
                // Any route drawn for an earlier bike is removed before the new card appears.
                gcMap.clearRoutesFromMapView();
                GCBikeBean bikeBean = mBikeBeanMap.get(annotationId);
                if (bikeBean != null) {
                    GCBillingModelBean billingModelBean = GCGeneralConfigsManager.getInstance().getBillingModelWithId(bikeBean.getBillingId());
                    // Without a billing model the price line cannot be built, so the card is not
                    // shown at all, although the routes were already cleared above.
                    if (billingModelBean == null) {
                        return;
                    }
                    ll_bikedetail.setVisibility(View.VISIBLE);
                    ll_bikedetail.startAnimation(map_bike_in);
                    // The brand panel and the bike card are kept mutually exclusive: opening
                    // either one hides the other (see the message button handler).
                    if (ll_launching_soon.getVisibility() == View.VISIBLE) {
                        ll_launching_soon.setVisibility(View.INVISIBLE);
                        ll_launching_soon.startAnimation(map_bike_out);
                    }
                    // Both branches set both the background and the broken badge, so a reused card
                    // never keeps the previous bike's look.
                    if (bikeBean.isBroken()) {
                        ll_bikedetail.setBackgroundResource(R.drawable.bg_bikedetail_broken);
                        iv_broken.setVisibility(View.VISIBLE);
                    } else {
                        ll_bikedetail.setBackgroundResource(R.drawable.bg_bikedetail_normal);
                        iv_broken.setVisibility(View.INVISIBLE);
                    }
                    // With an empty brand name, the brand text and card color keep whatever the
                    // previously shown bike set.
                    if (!TextUtils.isEmpty(bikeBean.getBrandName())) {
                        tv_brand.setText(bikeBean.getBrandName());
                        GCViewModelBean viewModelBean = GCGeneralConfigsManager.getInstance().getViewModelWithId(bikeBean.getViewId());
                        if (viewModelBean != null && !TextUtils.isEmpty(viewModelBean.getColor())) {
                            // The configured color is stored without the leading '#'.
                            // Color.parseColor throws on malformed input; that is caught here, and
                            // the card keeps its previous color.
                            try {
                                cv_brand.setCardBackgroundColor(Color.parseColor("#" + viewModelBean.getColor()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Built as currency, a space, then the billing model's price description.
                    tv_price.setText(billingModelBean.getCurrency() + " " + billingModelBean.getPriceDes());
                }
            }
        }

        @Override
        public void onMapViewDidTouch() {
            // Any touch on the map closes an open bike card and its route, whatever the current
            // state.
            if (ll_bikedetail.getVisibility() == View.VISIBLE) {
                gcMap.clearRoutesFromMapView();
                ll_bikedetail.setVisibility(View.INVISIBLE);
                ll_bikedetail.startAnimation(map_bike_out);
            }
        }
    };

    /**
     * Id returned by the last startWithModel call. fetchBikes uses it to cancel the earlier
     * request before starting a newer one.
     */
    private String bikesRequestId = "";

    // animation
    private Animation map_pin_jump;
    /**
     * The flow and main pairs swap the guide card with the main card. The bike pair is reused both
     * for the bike card and for the brand panel.
     */
    private Animation map_flow_in;
    private Animation map_flow_out;
    private Animation map_main_in;
    private Animation map_main_out;
    private Animation map_bike_in;
    private Animation map_bike_out;

    // top bar
    private LinearLayout ll_membership_notify;
    private TextView tv_membership_notify;
    private TextView tv_membership_notify_view;
    private LinearLayout ll_membership_expired;
    private TextView tv_membership_expired;
    private TextView tv_membership_expired_view;
    private LinearLayout ll_unpay;
    private TextView tv_unpay;
    private TextView tv_unpay_pay;
    private ImageView iv_usercenter;
    private ImageView iv_message;

    // launching soon
    private LinearLayout ll_launching_soon;
    private TextView tv_launching_soon;
    private LinearLayout ll_launching_soon_1;
    private ImageView iv_launching_soon_1;
    private TextView tv_launching_soon_1;
    private LinearLayout ll_launching_soon_2;
    private ImageView iv_launching_soon_2;
    private TextView tv_launching_soon_2;
    private LinearLayout ll_launching_soon_3;
    private ImageView iv_launching_soon_3;
    private TextView tv_launching_soon_3;
    private LinearLayout ll_launching_soon_4;
    private ImageView iv_launching_soon_4;
    private TextView tv_launching_soon_4;

    /**
     * The three lists hold the four brand rows in the same order, so in setMarketPlace index i
     * picks a row, its icon and its text together.
     */
    private ArrayList<LinearLayout> ll_launching_soon_list;
    private ArrayList<ImageView> iv_launching_soon_list;
    private ArrayList<TextView> tv_launching_soon_list;

    // bike detail
    private LinearLayout ll_bikedetail;
    private CardView cv_brand;
    private TextView tv_brand;
    private TextView tv_price;
    private ImageView iv_broken;

    // riding tip
    private LinearLayout ll_riding_tip;
    private TextView tv_riding_tip;

    // main
    private ImageView iv_pin;
    private LinearLayout ll_unlocking;
    private CardView cv_main;
    private ImageView iv_unlock;
    private TextView tv_unlock;
    private ImageView iv_location;
    private ProgressBar pb_refresh;
    private ImageView iv_help;

    // in riding main
    private CardView cv_riding;
    private TextView tv_title;
    private TextView tv_no;
    private TextView tv_time;
    private TextView tv_balance;
    private ImageView iv_location_use;
    private ImageView iv_help_use;
    private TextView tv_return;

    // flow
    private CardView cv_flow;
    private ImageView iv_close;
    private ImageView iv_pay;
    private ImageView iv_ride;
    private View v_pay_to_ride;
    private TextView tv_sign;
    private TextView tv_pay;
    private TextView tv_ride;
    private TextView tv_flow;
    private TextView tv_action;

    /**
     * Order matters: findViews must run before initViews and setListeners, which dereference the
     * views it finds. The animations are loaded before any click handler can run.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_map, container, false);
        findViews(savedInstanceState, view);
        initViews();
        loadAnimations();
        setListeners();
        return view;
    }

    /**
     * Creates the map and puts its view into fl_map_container with mapListener registered. That
     * field is set by its initializer before this runs, so it is not null here.
     */
    private void findViews(Bundle savedInstanceState, View view) {
        this.gcMap = GCBaseMap.newMap(getActivity());
        gcMap.generateMapView(savedInstanceState, view.findViewById(R.id.fl_map_container), this.mapListener, true);

        this.ll_membership_notify = view.findViewById(R.id.ll_membership_notify);
        this.tv_membership_notify = view.findViewById(R.id.tv_membership_notify);
        this.tv_membership_notify_view = view.findViewById(R.id.tv_membership_notify_view);
        this.ll_membership_expired = view.findViewById(R.id.ll_membership_expired);
        this.tv_membership_expired = view.findViewById(R.id.tv_membership_expired);
        this.tv_membership_expired_view = view.findViewById(R.id.tv_membership_expired_view);
        this.ll_unpay = view.findViewById(R.id.ll_unpay);
        this.tv_unpay = view.findViewById(R.id.tv_unpay);
        this.tv_unpay_pay = view.findViewById(R.id.tv_unpay_pay);
        this.iv_usercenter = view.findViewById(R.id.iv_usercenter);
        this.iv_message = view.findViewById(R.id.iv_message);

        this.ll_launching_soon = view.findViewById(R.id.ll_launching_soon);
        this.tv_launching_soon = view.findViewById(R.id.tv_launching_soon);
        this.ll_launching_soon_1 = view.findViewById(R.id.ll_launching_soon_1);
        this.ll_launching_soon_2 = view.findViewById(R.id.ll_launching_soon_2);
        this.ll_launching_soon_3 = view.findViewById(R.id.ll_launching_soon_3);
        this.ll_launching_soon_4 = view.findViewById(R.id.ll_launching_soon_4);
        // Each list is built in row order 1 to 4. setMarketPlace relies on that order and on
        // exactly four entries, since it reads indexes 0 to 3.
        this.ll_launching_soon_list = new ArrayList<LinearLayout>();
        this.ll_launching_soon_list.add(ll_launching_soon_1);
        this.ll_launching_soon_list.add(ll_launching_soon_2);
        this.ll_launching_soon_list.add(ll_launching_soon_3);
        this.ll_launching_soon_list.add(ll_launching_soon_4);
        this.iv_launching_soon_1 = view.findViewById(R.id.iv_launching_soon_1);
        this.iv_launching_soon_2 = view.findViewById(R.id.iv_launching_soon_2);
        this.iv_launching_soon_3 = view.findViewById(R.id.iv_launching_soon_3);
        this.iv_launching_soon_4 = view.findViewById(R.id.iv_launching_soon_4);
        this.iv_launching_soon_list = new ArrayList<ImageView>();
        this.iv_launching_soon_list.add(iv_launching_soon_1);
        this.iv_launching_soon_list.add(iv_launching_soon_2);
        this.iv_launching_soon_list.add(iv_launching_soon_3);
        this.iv_launching_soon_list.add(iv_launching_soon_4);
        this.tv_launching_soon_1 = view.findViewById(R.id.tv_launching_soon_1);
        this.tv_launching_soon_2 = view.findViewById(R.id.tv_launching_soon_2);
        this.tv_launching_soon_3 = view.findViewById(R.id.tv_launching_soon_3);
        this.tv_launching_soon_4 = view.findViewById(R.id.tv_launching_soon_4);
        this.tv_launching_soon_list = new ArrayList<TextView>();
        this.tv_launching_soon_list.add(tv_launching_soon_1);
        this.tv_launching_soon_list.add(tv_launching_soon_2);
        this.tv_launching_soon_list.add(tv_launching_soon_3);
        this.tv_launching_soon_list.add(tv_launching_soon_4);

        this.ll_bikedetail = view.findViewById(R.id.ll_bikedetail);
        this.cv_brand = view.findViewById(R.id.cv_brand);
        this.tv_brand = view.findViewById(R.id.tv_brand);
        this.tv_price = view.findViewById(R.id.tv_price);
        this.iv_broken = view.findViewById(R.id.iv_broken);

        this.ll_riding_tip = view.findViewById(R.id.ll_riding_tip);
        this.tv_riding_tip = view.findViewById(R.id.tv_riding_tip);

        this.iv_pin = view.findViewById(R.id.iv_pin);
        this.ll_unlocking = view.findViewById(R.id.ll_unlocking);
        this.cv_main = view.findViewById(R.id.cv_main);
        this.iv_unlock = view.findViewById(R.id.iv_unlock);
        this.tv_unlock = view.findViewById(R.id.tv_unlock);
        this.iv_location = view.findViewById(R.id.iv_location);
        this.pb_refresh = view.findViewById(R.id.pb_refresh);
        this.iv_help = view.findViewById(R.id.iv_help);

        this.cv_riding = view.findViewById(R.id.cv_riding);
        this.tv_title = view.findViewById(R.id.tv_title);
        this.tv_no = view.findViewById(R.id.tv_no);
        this.tv_time = view.findViewById(R.id.tv_time);
        this.tv_balance = view.findViewById(R.id.tv_balance);
        this.iv_location_use = view.findViewById(R.id.iv_location_use);
        this.iv_help_use = view.findViewById(R.id.iv_help_use);
        this.tv_return = view.findViewById(R.id.tv_return);

        this.cv_flow = view.findViewById(R.id.cv_flow);
        this.iv_close = view.findViewById(R.id.iv_close);
        this.iv_pay = view.findViewById(R.id.iv_pay);
        this.iv_ride = view.findViewById(R.id.iv_ride);
        this.v_pay_to_ride = view.findViewById(R.id.v_pay_to_ride);
        this.tv_sign = view.findViewById(R.id.tv_sign);
        this.tv_pay = view.findViewById(R.id.tv_pay);
        this.tv_ride = view.findViewById(R.id.tv_ride);
        this.tv_flow = view.findViewById(R.id.tv_flow);
        this.tv_action = view.findViewById(R.id.tv_action);
    }

    /**
     * Only sets typefaces. The weights taken from FontUtil follow each text's role: lighter for
     * the guide steps, medium for prices and action labels.
     */
    private void initViews() {
        this.tv_membership_notify.setTypeface(FontUtil.getSanomatSansRegular());
        this.tv_membership_notify_view.setTypeface(FontUtil.getSanomatSansMedium());
        this.tv_membership_expired.setTypeface(FontUtil.getSanomatSansRegular());
        this.tv_membership_expired_view.setTypeface(FontUtil.getSanomatSansMedium());
        this.tv_unpay.setTypeface(FontUtil.getSanomatSansRegular());
        this.tv_unpay_pay.setTypeface(FontUtil.getSanomatSansMedium());

        this.tv_launching_soon.setTypeface(FontUtil.getSanomatSansBold());
        this.tv_launching_soon_1.setTypeface(FontUtil.getSanomatSansRegular());
        this.tv_launching_soon_2.setTypeface(FontUtil.getSanomatSansRegular());
        this.tv_launching_soon_3.setTypeface(FontUtil.getSanomatSansRegular());
        this.tv_launching_soon_4.setTypeface(FontUtil.getSanomatSansRegular());

        this.tv_price.setTypeface(FontUtil.getSanomatSansMedium());
        this.tv_riding_tip.setTypeface(FontUtil.getSanomatSansRegular());
        this.tv_unlock.setTypeface(FontUtil.getSanomatSansMedium());

        this.tv_title.setTypeface(FontUtil.getSanomatSansMedium());
        this.tv_no.setTypeface(FontUtil.getSanomatSansLight());
        this.tv_time.setTypeface(FontUtil.getDinCondMedium());
        this.tv_balance.setTypeface(FontUtil.getSanomatSansRegular());
        this.tv_return.setTypeface(FontUtil.getSanomatSansRegular());

        this.tv_sign.setTypeface(FontUtil.getSanomatSansLight());
        this.tv_pay.setTypeface(FontUtil.getSanomatSansLight());
        this.tv_ride.setTypeface(FontUtil.getSanomatSansLight());
        this.tv_flow.setTypeface(FontUtil.getSanomatSansLight());
        this.tv_action.setTypeface(FontUtil.getSanomatSansRegular());
    }

    /**
     * Loaded once per view creation and reused by every show and hide below.
     */
    private void loadAnimations() {
        this.map_pin_jump = AnimationUtils.loadAnimation(getActivity(), R.anim.map_pin_jump);
        this.map_flow_in = AnimationUtils.loadAnimation(getActivity(), R.anim.map_flow_in);
        this.map_flow_out = AnimationUtils.loadAnimation(getActivity(), R.anim.map_flow_out);
        this.map_main_in = AnimationUtils.loadAnimation(getActivity(), R.anim.map_main_in);
        this.map_main_out = AnimationUtils.loadAnimation(getActivity(), R.anim.map_main_out);
        this.map_bike_in = AnimationUtils.loadAnimation(getActivity(), R.anim.map_bike_in);
        this.map_bike_out = AnimationUtils.loadAnimation(getActivity(), R.anim.map_bike_out);
    }

    private void setListeners() {
        // Dismissing the expiry-soon banner stores a flag under the membership end value followed
        // by "before". refreshFlow checks that exact key, so the banner stays hidden only until
        // the membership end value changes.
        this.ll_membership_notify.setOnClickListener(v -> {
            String membershipEnd = String.valueOf(GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipEnd());
            SPUtil.putBoolean(getActivity(), membershipEnd + "before", true);
            if (mOnGCMainMapFragmentActionListener != null) {
                mOnGCMainMapFragmentActionListener.onGCMainMapFragmentAction(AC_VIEW);
            }
        });

        // Same scheme with the "after" suffix, for the expired banner; refreshFlow ignores this
        // flag when the deposit status is 0.
        this.ll_membership_expired.setOnClickListener(v -> {
            GCEventTrackingUtil.INSTANCE.trackViewExpired(String.valueOf(GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipLeftDays()));
            String membershipEnd = String.valueOf(GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipEnd());
            SPUtil.putBoolean(getActivity(), membershipEnd + "after", true);
            if (mOnGCMainMapFragmentActionListener != null) {
                mOnGCMainMapFragmentActionListener.onGCMainMapFragmentAction(AC_VIEW);
            }
        });

        this.ll_unpay.setOnClickListener(v -> {
            if (mOnGCMainMapFragmentActionListener != null) {
                mOnGCMainMapFragmentActionListener.onGCMainMapFragmentAction(AC_ORDER);
            }
        });

        this.iv_usercenter.setOnClickListener(v -> {
            GCEventTrackingUtil.INSTANCE.trackProfile();
            if (mOnGCMainMapFragmentActionListener != null) {
                mOnGCMainMapFragmentActionListener.onGCMainMapFragmentAction(AC_USERCENTER);
            }
        });

        // Toggles the brand panel. Opening it records MESSAGE_HAS_CLICKED and turns the icon
        // white. It also closes an open bike card and its route, so only one of the two panels is
        // visible.
        this.iv_message.setOnClickListener(v -> {
            if (ll_launching_soon.getVisibility() == View.VISIBLE) {
                ll_launching_soon.setVisibility(View.INVISIBLE);
                ll_launching_soon.startAnimation(map_bike_out);
            } else {
                GCEventTrackingUtil.INSTANCE.trackLaunchingSoon();
                SPUtil.putBoolean(getActivity(), MESSAGE_HAS_CLICKED, true);
                iv_message.setImageResource(R.drawable.map_message_white);
                ll_launching_soon.setVisibility(View.VISIBLE);
                ll_launching_soon.startAnimation(map_bike_in);
                if (ll_bikedetail.getVisibility() == View.VISIBLE) {
                    ll_bikedetail.setVisibility(View.INVISIBLE);
                    ll_bikedetail.startAnimation(map_bike_out);
                    gcMap.clearRoutesFromMapView();
                }
            }
        });

        // Every tap is tracked. A deposit status of 1 or a membership status of 1 goes straight to
        // unlock, and a membership status of 2 asks to pay. Any other user sees the guide card,
        // which opens only if it is not already visible, so its animation is not replayed.
        this.iv_unlock.setOnClickListener(v -> {
            GCEventTrackingUtil.INSTANCE.trackScan();
            GCUserInfoBean userInfoBean = GCUserInfoManager.getInstance().getUserInfoFromLocal();
            if (userInfoBean.getDepositStatus() == 1 || userInfoBean.getMembershipStatus() == 1) {
                if (mOnGCMainMapFragmentActionListener != null) {
                    mOnGCMainMapFragmentActionListener.onGCMainMapFragmentAction(AC_UNLOCK);
                }
            } else if (userInfoBean.getMembershipStatus() == 2) {
                if (mOnGCMainMapFragmentActionListener != null) {
                    mOnGCMainMapFragmentActionListener.onGCMainMapFragmentAction(AC_PAY);
                }
            } else if (cv_flow.getVisibility() != View.VISIBLE) {
                cv_flow.setVisibility(View.VISIBLE);
                cv_flow.startAnimation(map_flow_in);
                cv_main.setVisibility(View.INVISIBLE);
                cv_main.startAnimation(map_main_out);
                // refreshFlow fills the guide card only while it is visible, so it must be called
                // after the card is made visible.
                refreshFlow();
            }
        });

        // Recenters only when a location is known. The recenter event is tracked only outside
        // rides.
        this.iv_location.setOnClickListener(v -> {
            if (mStatus != GCUseStateManager.Status.USE) {
                GCEventTrackingUtil.INSTANCE.trackRecenter();
            }
            if (GCBaseMapService.getMapService().getCurLocation() != null) {
                gcMap.centerMapView(GCBaseMapService.getMapService().getCurLocation(), true);
            }
        });

        // When riding with an order bean, tracks the in-ride variant with the order's use time;
        // otherwise tracks the general one. Either way AC_HELPCENTER is forwarded.
        this.iv_help.setOnClickListener(v -> {
            if (mStatus == GCUseStateManager.Status.USE) {
                if (mBean instanceof GCOrderBean) {
                    GCEventTrackingUtil.INSTANCE.trackHelpCentreInRiding(((GCOrderBean) mBean).getUseTime());
                }
            } else {
                GCEventTrackingUtil.INSTANCE.trackHelpCentre();
            }
            if (mOnGCMainMapFragmentActionListener != null) {
                mOnGCMainMapFragmentActionListener.onGCMainMapFragmentAction(AC_HELPCENTER);
            }
        });

        // Same behaviour as iv_location, for the button on the riding card.
        this.iv_location_use.setOnClickListener(v -> {
            if (mStatus != GCUseStateManager.Status.USE) {
                GCEventTrackingUtil.INSTANCE.trackRecenter();
            }
            if (GCBaseMapService.getMapService().getCurLocation() != null) {
                gcMap.centerMapView(GCBaseMapService.getMapService().getCurLocation(), true);
            }
        });

        // Same behaviour as iv_help, for the button on the riding card.
        this.iv_help_use.setOnClickListener(v -> {
            if (mStatus == GCUseStateManager.Status.USE) {
                if (mBean instanceof GCOrderBean) {
                    GCEventTrackingUtil.INSTANCE.trackHelpCentreInRiding(((GCOrderBean) mBean).getUseTime());
                }
            } else {
                GCEventTrackingUtil.INSTANCE.trackHelpCentre();
            }
            if (mOnGCMainMapFragmentActionListener != null) {
                mOnGCMainMapFragmentActionListener.onGCMainMapFragmentAction(AC_HELPCENTER);
            }
        });

        // The end-trip event is tracked only when riding with an order, but AC_RETURN is forwarded
        // in any case.
        this.tv_return.setOnClickListener(v -> {
            if (mStatus == GCUseStateManager.Status.USE && mBean instanceof GCOrderBean) {
                GCEventTrackingUtil.INSTANCE.trackEndTrip(((GCOrderBean) mBean).getUseTime());
            }
            if (mOnGCMainMapFragmentActionListener != null) {
                mOnGCMainMapFragmentActionListener.onGCMainMapFragmentAction(AC_RETURN);
            }
        });

        // Reverses the guide card opening done by the unlock button.
        this.iv_close.setOnClickListener(v -> {
            cv_flow.setVisibility(View.INVISIBLE);
            cv_flow.startAnimation(map_flow_out);
            cv_main.setVisibility(View.VISIBLE);
            cv_main.startAnimation(map_main_in);
        });
    }

    /**
     * 状态回调
     *
     * @param aStatus 状态
     * @param aBean   状态bean
     */
    public synchronized void setStatusAndBean(int aStatus, GCBaseBean aBean) {
        // mBean is replaced before the switch, so the branches and the helpers they call see the
        // new bean, while mStatus still holds the old state until the end.
        this.mBean = aBean;
        switch (aStatus) {
            // While unlocking, the top bar, panels and pin are hidden and only the unlocking view
            // stays. The membership banners and the guide card are not touched here.
            case GCUseStateManager.Status.UNLOCK:
                this.ll_unpay.setVisibility(View.INVISIBLE);
                this.iv_usercenter.setVisibility(View.INVISIBLE);
                this.iv_message.setVisibility(View.INVISIBLE);
                this.ll_launching_soon.setVisibility(View.INVISIBLE);
                this.ll_bikedetail.setVisibility(View.INVISIBLE);
                this.ll_riding_tip.setVisibility(View.INVISIBLE);
                this.cv_riding.setVisibility(View.INVISIBLE);
                this.iv_pin.setVisibility(View.INVISIBLE);
                this.ll_unlocking.setVisibility(View.VISIBLE);
                this.iv_unlock.setVisibility(View.INVISIBLE);
                this.tv_unlock.setVisibility(View.INVISIBLE);
                break;

            // Idle state: the user center, brand entry and unlock button are shown, while the bike
            // card and brand panel keep their current visibility.
            case GCUseStateManager.Status.NONE:
                this.ll_unpay.setVisibility(View.INVISIBLE);
                this.iv_usercenter.setVisibility(View.VISIBLE);
                setMarketPlace();
                this.ll_riding_tip.setVisibility(View.INVISIBLE);
                this.cv_riding.setVisibility(View.INVISIBLE);
                this.iv_pin.setVisibility(View.VISIBLE);
                this.ll_unlocking.setVisibility(View.INVISIBLE);
                this.iv_unlock.setVisibility(View.VISIBLE);
                this.tv_unlock.setVisibility(View.VISIBLE);
                // Coming back from a ride re-arms the one-shot location fetch in the map listener.
                if (mStatus == GCUseStateManager.Status.USE) {
                    needToRefresh = true;
                }
                // A finished order delivered with NONE opens its detail screen. NONE is then
                // reported back to GCUseStateManager with a null bean.
                if (mBean instanceof GCOrderBean) {
                    GCOrderBean orderBean = (GCOrderBean) mBean;
                    GCOrderDetailActivity.launch(getActivity(), orderBean);
                    GCUseStateManager.getInstance().setStatusAndBean(GCUseStateManager.Status.NONE, null);
                }
                break;

            case GCUseStateManager.Status.STOP:
                // A stopped ride with an unpaid order shows the unpaid banner and hides the unlock
                // button.
                this.ll_unpay.setVisibility(View.VISIBLE);
                this.iv_usercenter.setVisibility(View.VISIBLE);
                setMarketPlace();
                this.ll_riding_tip.setVisibility(View.INVISIBLE);
                this.cv_riding.setVisibility(View.INVISIBLE);
                this.iv_pin.setVisibility(View.VISIBLE);
                this.ll_unlocking.setVisibility(View.INVISIBLE);
                this.iv_unlock.setVisibility(View.INVISIBLE);
                this.tv_unlock.setVisibility(View.INVISIBLE);
                // Payment opens, with the order id, only on the step from USE to STOP; repeated
                // STOP updates do not open it again.
                if (mBean instanceof GCOrderBean && mStatus == GCUseStateManager.Status.USE) {
                    GCPaymentActivity.launch(getActivity(), "from_payment_failed", ((GCOrderBean) mBean).getId().toString(), "");
                }
                break;

            case GCUseStateManager.Status.USE:
                // Only entering USE with an order is tracked, and only when a brand name is
                // present; later USE updates skip this.
                if (mStatus != aStatus && mBean instanceof GCOrderBean) {
                    GCOrderBean orderBean = (GCOrderBean) mBean;
                    if (!TextUtils.isEmpty(orderBean.getBrandName())) {
                        GCEventTrackingUtil.INSTANCE.trackDefaultInRiding(orderBean.getBrandName());
                    }
                }
                // Called on every USE update, not only on entry.
                Leanplum.advanceTo(GCEventTrackingUtil.STATE_IN_RIDING);
                this.ll_unpay.setVisibility(View.INVISIBLE);
                this.iv_usercenter.setVisibility(View.INVISIBLE);
                this.iv_message.setVisibility(View.INVISIBLE);
                this.ll_launching_soon.setVisibility(View.INVISIBLE);
                this.ll_bikedetail.setVisibility(View.INVISIBLE);
                this.ll_riding_tip.setVisibility(View.VISIBLE);
                this.cv_riding.setVisibility(View.VISIBLE);
                this.iv_pin.setVisibility(View.INVISIBLE);
                this.ll_unlocking.setVisibility(View.INVISIBLE);
                this.iv_unlock.setVisibility(View.INVISIBLE);
                this.tv_unlock.setVisibility(View.INVISIBLE);

                if (mBean instanceof GCOrderBean) {
                    GCOrderBean orderBean = (GCOrderBean) mBean;
                    setData(orderBean);
                }
                // Bike markers are dropped while riding. Because the cache is emptied too, the
                // next fetch after the ride treats every bike as new and adds all of their
                // markers. Park markers are left in place.
                if (!mBikeBeanMap.isEmpty()) {
                    mBikeBeanMap.clear();
                    gcMap.clearMapAnnotations();
                    gcMap.clearRoutesFromMapView();
                }
                break;

            // Any other state, including the initial Status.NULL, hides everything except the pin.
            default:
                this.ll_unpay.setVisibility(View.INVISIBLE);
                this.iv_usercenter.setVisibility(View.INVISIBLE);
                this.iv_message.setVisibility(View.INVISIBLE);
                this.ll_launching_soon.setVisibility(View.INVISIBLE);
                this.ll_bikedetail.setVisibility(View.INVISIBLE);
                this.ll_riding_tip.setVisibility(View.INVISIBLE);
                this.cv_riding.setVisibility(View.INVISIBLE);
                this.iv_pin.setVisibility(View.VISIBLE);
                this.ll_unlocking.setVisibility(View.INVISIBLE);
                this.iv_unlock.setVisibility(View.INVISIBLE);
                this.tv_unlock.setVisibility(View.INVISIBLE);
                break;
        }
        // Set last, so the branches above can compare against the previous state.
        this.mStatus = aStatus;
    }

    private void setMarketPlace() {
        // Brands are looked up by the map's current country code. A null list hides the message
        // icon; an empty list keeps the icon but hides all four rows.
        List<GCBrandBean> brands = GCMarketPlaceManager.getInstance().getBrandsByCountryCode(GCBaseMapService.getMapService().getCountryCode());
        if (brands != null) {
            this.iv_message.setVisibility(View.VISIBLE);
            if (SPUtil.getBoolean(getActivity(), MESSAGE_HAS_CLICKED, false)) {
                this.iv_message.setImageResource(R.drawable.map_message_white);
            } else {
                this.iv_message.setImageResource(R.drawable.map_message_red);
            }
            // Always walks four rows. Row i shows brand i if that brand exists and has an id from
            // 1 to 4; otherwise the row is GONE. For example, with two brands, rows 3 and 4 become
            // GONE.
            for (int i = 0; i < 4; i++) {
                if (i < brands.size()) {
                    ll_launching_soon_list.get(i).setVisibility(View.VISIBLE);
                    switch (brands.get(i).getId()) {

                        // Each known id has its own icon pair and text color. State 0 uses the
                        // _grey drawable and removes the click listener, so the row does nothing
                        // when tapped. Any other state uses the other drawable and opens
                        // GCMarketPlaceActivity with the same id.
                        case 1:
                            if (brands.get(i).getState() == 0) {
                                iv_launching_soon_list.get(i).setImageResource(R.drawable.ic_map_belvara_grey);
                                tv_launching_soon_list.get(i).setText(brands.get(i).getName());
                                tv_launching_soon_list.get(i).setTextColor(Color.parseColor("#c8c8c8"));
                                ll_launching_soon_list.get(i).setOnClickListener(null);
                            } else {
                                iv_launching_soon_list.get(i).setImageResource(R.drawable.ic_map_belvara);
                                tv_launching_soon_list.get(i).setText(brands.get(i).getName());
                                tv_launching_soon_list.get(i).setTextColor(Color.parseColor("#ffa12e"));
                                ll_launching_soon_list.get(i).setOnClickListener(v -> {
                                    GCMarketPlaceActivity.launch(getActivity(), 1);
                                });
                            }
                            break;

                        case 2:
                            if (brands.get(i).getState() == 0) {
                                iv_launching_soon_list.get(i).setImageResource(R.drawable.ic_map_anywheel_grey);
                                tv_launching_soon_list.get(i).setText(brands.get(i).getName());
                                tv_launching_soon_list.get(i).setTextColor(Color.parseColor("#c8c8c8"));
                                ll_launching_soon_list.get(i).setOnClickListener(null);
                            } else {
                                iv_launching_soon_list.get(i).setImageResource(R.drawable.ic_map_anywheel);
                                tv_launching_soon_list.get(i).setText(brands.get(i).getName());
                                tv_launching_soon_list.get(i).setTextColor(Color.parseColor("#89be48"));
                                ll_launching_soon_list.get(i).setOnClickListener(v -> {
                                    GCMarketPlaceActivity.launch(getActivity(), 2);
                                });
                            }
                            break;

                        case 3:
                            if (brands.get(i).getState() == 0) {
                                iv_launching_soon_list.get(i).setImageResource(R.drawable.ic_map_popscoot_grey);
                                tv_launching_soon_list.get(i).setText(brands.get(i).getName());
                                tv_launching_soon_list.get(i).setTextColor(Color.parseColor("#c8c8c8"));
                                ll_launching_soon_list.get(i).setOnClickListener(null);
                            } else {
                                iv_launching_soon_list.get(i).setImageResource(R.drawable.ic_map_popscoot);
                                tv_launching_soon_list.get(i).setText(brands.get(i).getName());
                                tv_launching_soon_list.get(i).setTextColor(Color.parseColor("#e852ab"));
                                ll_launching_soon_list.get(i).setOnClickListener(v -> {
                                    GCMarketPlaceActivity.launch(getActivity(), 3);
                                });
                            }
                            break;

                        case 4:
                            if (brands.get(i).getState() == 0) {
                                iv_launching_soon_list.get(i).setImageResource(R.drawable.ic_map_gbike_grey);
                                tv_launching_soon_list.get(i).setText(brands.get(i).getName());
                                tv_launching_soon_list.get(i).setTextColor(Color.parseColor("#c8c8c8"));
                                ll_launching_soon_list.get(i).setOnClickListener(null);
                            } else {
                                iv_launching_soon_list.get(i).setImageResource(R.drawable.ic_map_gbike);
                                tv_launching_soon_list.get(i).setText(brands.get(i).getName());
                                tv_launching_soon_list.get(i).setTextColor(Color.parseColor("#f09a60"));
                                ll_launching_soon_list.get(i).setOnClickListener(v -> {
                                    GCMarketPlaceActivity.launch(getActivity(), 4);
                                });
                            }
                            break;

                        // An unknown brand id hides its row rather than leaving stale content from
                        // an earlier brand.
                        default:
                            ll_launching_soon_list.get(i).setVisibility(View.GONE);
                            break;
                    }
                } else {
                    ll_launching_soon_list.get(i).setVisibility(View.GONE);
                }
            }
        } else {
            this.iv_message.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the riding card. A text whose source value is empty keeps whatever an earlier update
     * wrote, and so does the riding tip for brand ids other than the two checked.
     */
    private void setData(GCOrderBean orderBean) {
        this.tv_title.setText(orderBean.getBrandName());
        if (orderBean.getBrandId().intValue() == GCUnlockManager.BikeBrand.O_BIKE) {
            this.tv_riding_tip.setText(R.string.main_riding_tip_bluetooth);
        } else if (orderBean.getBrandId().intValue() == GCUnlockManager.BikeBrand.ANY_WHEEL) {
            this.tv_riding_tip.setText(R.string.main_riding_tip_network);
        }
        if (!TextUtils.isEmpty(orderBean.getBikeNo())) {
            this.tv_no.setText("Bike ID " + orderBean.getBikeNo());
        }
        int useTime = orderBean.getUseTime();
        // The return button appears once the use time reaches the configured manual-return time.
        // For example, with a threshold of 300, a use time of 299 hides it and 300 shows it.
        if (useTime >= GCGeneralConfigsManager.getInstance().getManualReturnAvailableTime()) {
            this.tv_return.setVisibility(View.VISIBLE);
        } else {
            this.tv_return.setVisibility(View.INVISIBLE);
        }
        // The time is shown as HH:MM, with one minute added. Example: useTime 3725 gives 63
        // minutes, so "01:03", and 3599 gives "01:00". Hours of 100 or more print in full.
        int hours = (useTime + 60) / (60 * 60);
        String timeText = "";
        if (hours < 10) {
            timeText = "0" + hours;
        } else {
            timeText = "" + hours;
        }
        int minutes = ((useTime + 60) % 3600) / 60;
        if (minutes < 10) {
            timeText += ":0" + minutes;
        } else {
            timeText += ":" + minutes;
        }
        this.tv_time.setText(timeText);
        // The balance line is written only when both currency and price are non-empty. It reads as
        // the balance label, the currency in parentheses, then the price.
        if (!TextUtils.isEmpty(orderBean.getCurrency()) && !TextUtils.isEmpty(orderBean.getPrice())) {
            this.tv_balance.setText(getResources().getString(R.string.main_balance) + "(" + orderBean.getCurrency() + ") " + orderBean.getPrice());
        }
    }

    /**
     * Updates the guide card if it is visible, then both membership banners. Both banners appear
     * only in the NONE state, so before the first setStatusAndBean (mStatus still NULL) both are
     * hidden.
     */
    public void refreshFlow() {
        GCUserInfoBean userInfoBean = GCUserInfoManager.getInstance().getUserInfoFromLocal();
        if (cv_flow.getVisibility() == View.VISIBLE) {
            // Same readiness test as the unlock button. A deposit status of 1 or a membership
            // status of 1 shows every step as done, and the action only closes the card.
            if (userInfoBean.getDepositStatus() == 1 || userInfoBean.getMembershipStatus() == 1) {
                iv_pay.setImageResource(R.drawable.map_guide_complete);
                iv_ride.setImageResource(R.drawable.map_guide_complete);
                v_pay_to_ride.setBackgroundColor(getResources().getColor(R.color.color_00b140));
                tv_sign.setTextColor(getResources().getColor(R.color.color_333333));
                tv_pay.setTextColor(getResources().getColor(R.color.color_333333));
                tv_ride.setTextColor(getResources().getColor(R.color.color_00b140));
                tv_flow.setVisibility(View.INVISIBLE);
                tv_action.setText(getString(R.string.main_guide_flow_finish));
                // The click listener is replaced on each refresh, so only the branch from the
                // latest call stays active.
                tv_action.setOnClickListener(v -> {
                    GCEventTrackingUtil.INSTANCE.trackContinueHomepage("ride");
                    cv_flow.setVisibility(View.INVISIBLE);
                    cv_flow.startAnimation(map_flow_out);
                    cv_main.setVisibility(View.VISIBLE);
                    cv_main.startAnimation(map_main_in);
                });
            } else {
                // Otherwise the pay step is marked as ongoing, the explanatory text is shown, and
                // the action asks the listener for AC_PAY.
                iv_pay.setImageResource(R.drawable.map_guide_ongoing);
                iv_ride.setImageResource(R.drawable.map_guide_uncomplete);
                v_pay_to_ride.setBackgroundColor(Color.parseColor("#ccd6dd"));
                tv_sign.setTextColor(getResources().getColor(R.color.color_333333));
                tv_pay.setTextColor(getResources().getColor(R.color.color_00b140));
                tv_ride.setTextColor(Color.parseColor("#ccd6dd"));
                tv_flow.setVisibility(View.VISIBLE);
                tv_action.setText(getString(R.string.main_guide_continue));
                tv_action.setOnClickListener(v -> {
                    GCEventTrackingUtil.INSTANCE.trackContinueHomepage("choose plan");
                    if (mOnGCMainMapFragmentActionListener != null) {
                        mOnGCMainMapFragmentActionListener.onGCMainMapFragmentAction(AC_PAY);
                    }
                });
            }
        }
        // Expired banner: membership status 2 while in NONE. With deposit status 0 it is shown
        // regardless of dismissal; otherwise it shows until dismissed for this membership end
        // value.
        if (mStatus == GCUseStateManager.Status.NONE && userInfoBean.getMembershipStatus() == 2) {
            if (userInfoBean.getDepositStatus() == 0) {
                ll_membership_expired.setVisibility(View.VISIBLE);
            } else {
                String membershipEnd = String.valueOf(userInfoBean.getMembershipEnd());
                if (!SPUtil.getBoolean(getActivity(), membershipEnd + "after", false)) {
                    ll_membership_expired.setVisibility(View.VISIBLE);
                } else {
                    ll_membership_expired.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            ll_membership_expired.setVisibility(View.INVISIBLE);
        }
        // Expiry-soon banner: an active membership whose left days are at or below the notify
        // threshold and that was not dismissed for this end value. For example, 3 left days with a
        // threshold of 7 shows a count of 3, while 0 left days uses the today text instead.
        if (mStatus == GCUseStateManager.Status.NONE
                && userInfoBean.getMembershipStatus() == 1
                && userInfoBean.getMembershipLeftDays() <= userInfoBean.getMembershipNotifyDays()) {
            String membershipEnd = String.valueOf(userInfoBean.getMembershipEnd());
            if (!SPUtil.getBoolean(getActivity(), membershipEnd + "before", false)) {
                ll_membership_notify.setVisibility(View.VISIBLE);
                if (userInfoBean.getMembershipLeftDays() == 0) {
                    tv_membership_notify.setText(getResources().getString(R.string.main_membership_notify_today));
                } else {
                    tv_membership_notify.setText(getResources().getString(R.string.main_membership_notify) + " " + userInfoBean.getMembershipLeftDays() + " " + getResources().getString(R.string.main_membership_notify_days));
                }
            } else {
                ll_membership_notify.setVisibility(View.INVISIBLE);
            }
        } else {
            ll_membership_notify.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts one nearby request at the given point. expand is passed straight to the request model
     * and is 3 at every call in this class. The spinner replaces the location button until success
     * or failure.
     */
    private void fetchBikes(double longitude, double latitude, int expand) {
        GCNearbyBikesRequestModel requestModel = new GCNearbyBikesRequestModel(longitude, latitude, expand);
        requestModel.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccess(GCBaseBean bean) {
                // Both callbacks restore the location button whatever the outcome.
                pb_refresh.setVisibility(View.INVISIBLE);
                iv_location.setVisibility(View.VISIBLE);
                // The result is cast to GCNearbyListBean. A null bike or park list leaves those
                // markers as they are.
                GCNearbyListBean nearbyListBean = (GCNearbyListBean) bean;
                if (nearbyListBean.getBikes() != null) {
                    addMapBikes(nearbyListBean.getBikes());
                }
                if (nearbyListBean.getParks() != null) {
                    addMapParks(nearbyListBean.getParks());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                pb_refresh.setVisibility(View.INVISIBLE);
                iv_location.setVisibility(View.VISIBLE);
            }
        });
        // The previous request is cancelled before the new one starts, so an earlier fetch still
        // in flight gives way to this one.
        GCBaseHttpRequest.cancelRequest(bikesRequestId);
        pb_refresh.setVisibility(View.VISIBLE);
        iv_location.setVisibility(View.INVISIBLE);
        this.bikesRequestId = GCBaseHttpRequest.startWithModel(requestModel);
    }

    /**
     * Diffs new bikes against mBikeBeanMap. A bike with the same number and billing id is taken
     * out of the cache and left drawn; every other bike gets a new annotation, and what remains in
     * the cache afterwards is to be removed. Example: cache {A, B}, result [B, C] with B unchanged
     * gives C annotated, A removed from the map, and the cache ending as {B, C}.
     */
    private synchronized void addMapBikes(List<GCBikeBean> beans) {
        ArrayList<GCBaseMap.MapAnnotation> annotations = new ArrayList<GCBaseMap.MapAnnotation>();
        for (GCBikeBean bean : beans) {
            if (mBikeBeanMap.containsKey(bean.getNo()) && TextUtils.equals(mBikeBeanMap.get(bean.getNo()).getBillingId(), bean.getBillingId())) {
                mBikeBeanMap.remove(bean.getNo());
            } else {
                GCBaseMap.MapAnnotation annotation = new GCBaseMap.MapAnnotation();
                annotation.setId(bean.getNo());
                // A missing view model leaves both icons null.
                Bitmap iconBitmap = null;
                Bitmap iconSelectedBitmap = null;
                String viewId = bean.getViewId();
                GCViewModelBean viewModelBean = GCGeneralConfigsManager.getInstance().getViewModelWithId(viewId);
                if (viewModelBean != null) {
                    iconBitmap = viewModelBean.getLoadedImg();
                    iconSelectedBitmap = viewModelBean.getSelectedImg();
                }
                annotation.setIconBitmap(iconBitmap);
                annotation.setSelectedIconBitmap(iconSelectedBitmap);
                annotation.setCoord(new GCBaseMapService.Coordinate2D(bean.getLongitude(), bean.getLatitude()));
                annotations.add(annotation);
            }
        }
        // Stale markers are removed before new ones are added. A bike whose billing id changed
        // stays in the cache and is re-annotated under the same number, so removing after adding
        // would take off its new marker.
        for (String key : mBikeBeanMap.keySet()) {
            gcMap.removeMapAnnotation(key);
        }
        gcMap.addMapAnnotations(annotations, mapListener);
        // Rebuilt from the full result, so the cache matches exactly what was just fetched.
        mBikeBeanMap.clear();
        for (GCBikeBean bean : beans) {
            mBikeBeanMap.put(bean.getNo(), bean);
        }
    }

    /**
     * Same diff as addMapBikes, but keyed by park id and compared on the image string. Parks are
     * added as markers with no click listener.
     */
    private synchronized void addMapParks(List<GCParkBean> beans) {
        ArrayList<GCBaseMap.MapAnnotation> annotations = new ArrayList<GCBaseMap.MapAnnotation>();
        for (GCParkBean bean : beans) {
            if (mParkBeanMap.containsKey(bean.getId()) && mParkBeanMap.get(bean.getId()).getImg().equals(bean.getImg())) {
                mParkBeanMap.remove(bean.getId());
            } else {
                GCBaseMap.MapAnnotation annotation = new GCBaseMap.MapAnnotation();
                annotation.setId(bean.getId());
                annotation.setCoord(new GCBaseMapService.Coordinate2D(bean.getLongitude(), bean.getLatitude()));
                // Park icons are shared through mParkImageMap, so a GCViewModelBean is created
                // only the first time an image string appears.
                if (!mParkImageMap.containsKey(bean.getImg())) {
                    GCViewModelBean viewModelBean = new GCViewModelBean();
                    viewModelBean.setImg(bean.getImg());
                    viewModelBean.getLoadedImg();
                    mParkImageMap.put(bean.getImg(), viewModelBean);
                }
                annotation.setIconBitmap(mParkImageMap.get(bean.getImg()).getLoadedImg());
                annotations.add(annotation);
            }
        }
        // As with bikes, stale markers go first, so a park whose image changed is removed and then
        // re-added under the same id.
        for (String key : mParkBeanMap.keySet()) {
            gcMap.removeMapMarker(key);
        }
        gcMap.addMapMarkers(annotations);
        mParkBeanMap.clear();
        for (GCParkBean bean : beans) {
            mParkBeanMap.put(bean.getId(), bean);
        }
    }

    /**
     * Only one listener is kept. A new call replaces the previous one, and passing null turns off
     * all action forwarding.
     */
    public void setOnGCMainMapFragmentActionListener(OnGCMainMapFragmentActionListener aOnGCMainMapFragmentActionListener) {
        this.mOnGCMainMapFragmentActionListener = aOnGCMainMapFragmentActionListener;
    }

    /**
     * Receives the AC_ action strings raised by this fragment's buttons and banners.
     */
    public interface OnGCMainMapFragmentActionListener {
        void onGCMainMapFragmentAction(String action);
    }


}
