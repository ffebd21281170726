/*
 * Builds a profile screen made of a name header, a six-row menu and a separate user agreement
 * link. Each tap records a tracking event and then, if a listener has been registered, passes one
 * of the action strings to it, so the host decides what to open. setData fills the header from
 * locally stored user info and must run after onCreateView, because it writes to views that are
 * looked up there.
 */
package com.solrazo.cycle.android.modules.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.modules.main.adapter.GCUserCenterAdapter;

public class GCUserCenterFragment extends Fragment {

    /**
     * Action strings passed to the listener; AC_USERAGREEMENT comes from the separate agreement
     * link, and the others come from menu rows.
     */
    public static final String AC_WALLET = "AC_WALLET";

    public static final String AC_HELPCENTER = "AC_HELPCENTER";

    public static final String AC_ORDER = "AC_ORDER";

    public static final String AC_USERGUIDE = "AC_USERGUIDE";

    public static final String AC_USERSETTINGS = "AC_USERSETTINGS";

    public static final String AC_USERAGREEMENT = "AC_USERAGREEMENT";

    public static final String AC_MARKETPLACE = "AC_MARKETPLACE";

    private TextView tv_name;

    private ListView lv_user_center;

    private LinearLayout ll_user_agreement;

    private TextView tv_user_agreement;

    private GCUserCenterAdapter mUserCenterAdapter;

    private int[] mUserCenterIconList;

    private String[] mUserCenterList;

    /**
     * Optional host callback; while it is null, taps still record tracking events but trigger
     * nothing else.
     */
    private OnGCUserCenterFragmentActionListener mOnGCUserCenterFragmentActionListener;

    public interface OnGCUserCenterFragmentActionListener {

        void onGCUserCenterFragmentAction(String action);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_user_center, container, false);

        tv_name = v.findViewById(R.id.tv_name);
        tv_name.setTypeface(FontUtil.getSanomatSansMedium());

        lv_user_center = v.findViewById(R.id.lv_user_center);
        // Icons and labels are paired by index, and their order must match the switch below: 0
        // wallet, 1 my rides, 2 marketplace, 3 user guide, 4 help center, 5 user settings.
        mUserCenterIconList = new int[] {R.drawable.ic_user_center_wallet,
                R.drawable.ic_user_center_my_rides,
                R.drawable.ic_user_center_marketplace,
                R.drawable.ic_user_center_user_guide,
                R.drawable.ic_user_center_help_center,
                R.drawable.ic_user_center_user_settings};

        mUserCenterList = new String[] {getString(R.string.user_center_wallet),
                getString(R.string.user_center_my_rides),
                getString(R.string.user_center_marketplace),
                getString(R.string.user_center_user_guide),
                getString(R.string.user_center_help_center),
                getString(R.string.user_center_user_settings)};

        mUserCenterAdapter = new GCUserCenterAdapter(getActivity(), mUserCenterIconList, mUserCenterList);
        lv_user_center.setAdapter(mUserCenterAdapter);

        // Maps the tapped position to an event and an action, and positions outside 0 to 5 match
        // no case and do nothing. For example, tapping the third row gives position 2, which
        // tracks marketplace and sends AC_MARKETPLACE.
        lv_user_center.setOnItemClickListener((adapterView, view, i, l) -> {
            switch (i) {
                case 0:
                    GCEventTrackingUtil.INSTANCE.trackWallet();
                    if (mOnGCUserCenterFragmentActionListener != null) {
                        mOnGCUserCenterFragmentActionListener.onGCUserCenterFragmentAction(AC_WALLET);
                    }
                    break;
                case 1:
                    GCEventTrackingUtil.INSTANCE.trackMyRides();
                    if (mOnGCUserCenterFragmentActionListener != null) {
                        mOnGCUserCenterFragmentActionListener.onGCUserCenterFragmentAction(AC_ORDER);
                    }
                    break;
                case 2:
                    GCEventTrackingUtil.INSTANCE.trackMarketplace();
                    if (mOnGCUserCenterFragmentActionListener != null) {
                        mOnGCUserCenterFragmentActionListener.onGCUserCenterFragmentAction(AC_MARKETPLACE);

                    }
                    break;
                case 3:
                    GCEventTrackingUtil.INSTANCE.trackUserGuide();
                    if (mOnGCUserCenterFragmentActionListener != null) {
                        mOnGCUserCenterFragmentActionListener.onGCUserCenterFragmentAction(AC_USERGUIDE);
                    }
                    break;
                case 4:
                    GCEventTrackingUtil.INSTANCE.trackHelpCentreProfile();
                    if (mOnGCUserCenterFragmentActionListener != null) {
                        mOnGCUserCenterFragmentActionListener.onGCUserCenterFragmentAction(AC_HELPCENTER);
                    }
                    break;
                case 5:
                    GCEventTrackingUtil.INSTANCE.trackUserSettings();
                    if (mOnGCUserCenterFragmentActionListener != null) {
                        mOnGCUserCenterFragmentActionListener.onGCUserCenterFragmentAction(AC_USERSETTINGS);
                    }
                    break;
            }
        });

        ll_user_agreement = v.findViewById(R.id.ll_user_agreement);
        // The agreement link sits outside the list, so it has its own handler rather than a switch
        // case.
        ll_user_agreement.setOnClickListener(view -> {
            GCEventTrackingUtil.INSTANCE.trackUserAgreement();
            if (mOnGCUserCenterFragmentActionListener != null) {
                mOnGCUserCenterFragmentActionListener.onGCUserCenterFragmentAction(AC_USERAGREEMENT);
            }
        });

        tv_user_agreement = v.findViewById(R.id.tv_user_agreement);
        tv_user_agreement.setTypeface(FontUtil.getSanomatSansRegular());

        return v;
    }

    /**
     * Shows the first non-empty value of name, email and phone; if all three are empty, the header
     * keeps whatever text it had. Call this only once the view exists, because tv_name is assigned
     * in onCreateView.
     */
    public void setData() {
        GCUserInfoBean userInfoBean = GCUserInfoManager.getInstance().getUserInfoFromLocal();
        if (!TextUtils.isEmpty(userInfoBean.getName())) {
            tv_name.setText(userInfoBean.getName());
        } else if (!TextUtils.isEmpty(userInfoBean.getEmail())) {
            tv_name.setText(userInfoBean.getEmail());
        } else if (!TextUtils.isEmpty(userInfoBean.getPhone())) {
            tv_name.setText(userInfoBean.getPhone());
        }

        // The adapter exists only after onCreateView; notifying it makes the list rebind every row
        // from the same arrays.
        if (mUserCenterAdapter != null) {
            mUserCenterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops actions from reaching the host.
     */
    public void setOnGCUserCenterFragmentActionListener(OnGCUserCenterFragmentActionListener onGCUserCenterFragmentActionListener) {
        mOnGCUserCenterFragmentActionListener = onGCUserCenterFragmentActionListener;
    }
}
