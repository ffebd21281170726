/*
 * Shows how many days the user's current membership lasts and its start and end dates, plus a grid
 * of plans to renew with, and sends the picked plan id to the payment screen. onCreate binds the
 * views and requests the plan list; on success the list is stored in model and setData fills the
 * screen. setData also reruns whenever a user-info update broadcast arrives, which the receiver
 * can only get between onStart and onStop. onResume asks for fresh user info from the network each
 * time the screen comes back to the foreground. The grid adapter reports a tap through
 * selectedMemIdInterface, which records the plan id and styles the continue button as active.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCMembershipListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.Utils2Date;
import com.solrazo.cycle.android.libcommon.widget.GCGridView;
import com.solrazo.cycle.android.requestmodel.GCMembershipListRequestModel;

@Deprecated
public class GCRenewMemebershipActivity extends GCBaseActivity {
    @Nullable
    private GCGridView gridView;
    /**
     * Plan list from the last successful request; it stays null until then, and setData checks it
     * before building the grid.
     */
    @Nullable
    private GCMembershipListBean model;
    private TextView statusTv;
    private TextView memDurationTv;
    private TextView memValidRangeTv;
    private RelativeLayout statusLayout;
    private TextView chooseAnotherPlanStrTv;
    private TextView continueTv;
    private Toolbar toolbar;
    /**
     * Plan id chosen in the grid; it is written only by selectedMemIdInterface and sent to the
     * payment screen as a string.
     */
    private int selectedMemId;
    private GCSubscriptionAdapter adapter;

    public static void launch(Context context) {
        Intent intent = new Intent(context, GCRenewMemebershipActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_membership);
        initView();
        getData();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        statusTv = (TextView) findViewById(R.id.member_status);
        statusTv.setTypeface(FontUtil.getSanomatSansMedium());
        memDurationTv = (TextView) findViewById(R.id.member_duration_tv);
        memDurationTv.setTypeface(FontUtil.getSanomatSansRegular());
        memValidRangeTv = (TextView) findViewById(R.id.member_valid_range_tv);
        memValidRangeTv.setTypeface(FontUtil.getSanomatSansRegular());
        chooseAnotherPlanStrTv = (TextView) findViewById(R.id.choose_another_plan_str_tv);
        chooseAnotherPlanStrTv.setTypeface(FontUtil.getSanomatSansMedium());
        continueTv = (TextView) findViewById(R.id.next_btn);
        continueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than -1 opens payment as a subscription purchase, with the id
                // passed as its decimal string, e.g. plan 7 goes as "7".
                if (selectedMemId != -1)
                    GCPaymentActivity.launch(GCRenewMemebershipActivity.this, GCPaymentActivity.FROM_SUBSCRIPTION, null, String.valueOf(selectedMemId));
            }
        });
        gridView = (GCGridView) findViewById(R.id.gridview);
    }

    private void getData() {
        // This local request object has the same name as the response field model, so the success
        // callback writes the field through the GCRenewMemebershipActivity.this qualifier.
        final GCMembershipListRequestModel model = new GCMembershipListRequestModel();
        model.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccess(GCBaseBean bean) {
                super.onSuccess(bean);
                // The loading view is hidden on both success and failure, so the spinner never
                // outlives the request; a failure leaves model null and the grid empty.
                hideLoadingView();
                GCRenewMemebershipActivity.this.model = (GCMembershipListBean) bean;
                setData();
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                hideLoadingView();
            }
        });
        showProgressLoadingView(getString(R.string.loading));
        // The activity's hash code is the group key, which ties this request to this screen
        // instance.
        GCBaseHttpRequest.startWithModelAndGroupKey(model, String.valueOf(this.hashCode()));
    }

    private void setData() {
        GCUserInfoBean userInfoBean = GCUserInfoManager.getInstance().getUserInfoFromLocal();
        // Membership length in whole days: the two timestamps are treated as milliseconds, divided
        // down to days and cut toward zero, e.g. an end 2,592,000,000 ms after the start gives 30,
        // and a span of 29.9 days gives 29.
        int duration = (int) ((userInfoBean.getMembershipEnd() - userInfoBean.getMembershipStart()) / 1000.0 / 24 / 60 / 60);
        memDurationTv.setText(String.format(getString(R.string.duration_days), duration));
        String start = Utils2Date.getEngDateStr(userInfoBean.getMembershipStart());
        String end = Utils2Date.getEngDateStr(userInfoBean.getMembershipEnd());
        memValidRangeTv.setText(String.format(getString(R.string.validmaohao), start, end));
        // the user info broadcast may arrive before the membership list has loaded
        if (model != null) {
            // A new adapter is built on every call, so a user-info broadcast after the list has
            // loaded rebuilds the grid from the same plans.
            adapter = new GCSubscriptionAdapter(this, model.getMemberships(), selectedMemIdInterface);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Created with the activity and passed to each new adapter; every tap overwrites
     * selectedMemId, so only the last chosen plan is sent to payment.
     */
    GCSubscriptionAdapter.SelectedMemIdInterface selectedMemIdInterface = new GCSubscriptionAdapter.SelectedMemIdInterface() {
        @Override
        public void selectedMemId(int memId) {
            selectedMemId = memId;
            continueTv.setEnabled(true);
            continueTv.setBackgroundResource(R.drawable.shape_00b140_rectangle_four_corner);
        }
    };

    private BGUserInfoReceiver mReceiver = new BGUserInfoReceiver();
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground; because onStart has already registered the
        // receiver, the user-info update broadcast can reach setData and refresh the dates.
        GCUserInfoManager.getInstance().getUserInfoFromNetwork();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop pairs the two calls, so setData is never
        // triggered by a broadcast while the screen is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(GCUserInfoManager.BROADCAST_UserInfoUpdate));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private class BGUserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the membership days and dates from the locally stored user info, and
            // rebuilds the grid if the plan list is already loaded.
            setData();
        }
    }
}
