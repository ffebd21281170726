/*
 * Shows the payment-plan screen: membership plans plus an optional pay-as-you-go deposit row,
 * fetched from the server on creation and drawn by GCChoosePaymentTypeAdapter. The launch type
 * picks the toolbar title and whether the special-price line shows. The adapter holds the user's
 * choice. The continue button reads it and opens GCPaymentActivity in subscription mode with the
 * chosen membership id, or in deposit mode when no membership is chosen. Screen entry and exit are
 * reported to Leanplum and the event tracker in onStart and onStop.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCNewMembershipBean;
import com.solrazo.cycle.android.bean.GCSubscriptionOrDepositInfoBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.modules.other.GCWebpageActivity;
import com.solrazo.cycle.android.requestmodel.GCSubscriptionOrDepositInfoRequestModel;
import com.leanplum.Leanplum;

public class GCChoosePaymentTypeActivity  extends GCBaseActivity {

    public static final int TYPE_CHOOSE_PAYMENT = 0;
    //续费
    public static final int TYPE_RENEW = 1;
    //开通会员
    public static final int TYPE_SUBSCRIBE = 2;
    /**
     * Intent key carrying one of the TYPE_* values from launch into onCreate.
     */
    private static final String EXTRA_TYPE = "extra_type";
    private GCChoosePaymentTypeAdapter mPaymentAdapter;
    //从哪个页面进
    private int mType;

    /**
     * Null until fetchData succeeds; the continue handler checks it before reading pay items for
     * tracking.
     */
    private GCSubscriptionOrDepositInfoBean mInfoBean;
    private TipView tipView;
    private TextView specailPriceDesTv;

    /**
     * Callers pass TYPE_CHOOSE_PAYMENT, TYPE_RENEW or TYPE_SUBSCRIBE; the value only affects the
     * title, the special-price line and tracking labels.
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, GCChoosePaymentTypeActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payment_type);
        // A missing extra falls back to TYPE_CHOOSE_PAYMENT, the only type that shows the
        // special-price line.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_CHOOSE_PAYMENT);
        CollapsingToolbarLayout ctlTitle = findViewById(R.id.ctl_title);
        specailPriceDesTv = findViewById(R.id.special_price_des_tv);
        specailPriceDesTv.setTypeface(FontUtil.getSanomatSansRegular());
        // An unknown type matches no case, so the title and the special-price visibility stay as
        // the layout sets them.
        switch (mType) {
            case TYPE_CHOOSE_PAYMENT:
                specailPriceDesTv.setVisibility(View.VISIBLE);
                ctlTitle.setTitle(getString(R.string.choose_a_payment_plan));
                break;

            case TYPE_RENEW:
                specailPriceDesTv.setVisibility(View.GONE);
                ctlTitle.setTitle(getString(R.string.renew));
                break;

            case TYPE_SUBSCRIBE:
                specailPriceDesTv.setVisibility(View.GONE);
                ctlTitle.setTitle(getString(R.string.subscribe));
                break;

            default:
                break;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Puts the navigation inset on the end side as well, with no padding on the other three
        // sides.
        toolbar.setPadding(0, 0, toolbar.getContentInsetStartWithNavigation(), 0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GCEventTrackingUtil.INSTANCE.trackBack(GCEventTrackingUtil.STATE_PAYMENT_OPTIONS);
                onBackPressed();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPaymentAdapter = new GCChoosePaymentTypeAdapter();
        recyclerView.setAdapter(mPaymentAdapter);
        TextView termsTv = findViewById(R.id.terms_and_conditions_tv);
        termsTv.setTypeface(FontUtil.getSanomatSansLight());
        termsTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsTv.setOnClickListener(v -> {
            GCEventTrackingUtil.INSTANCE.trackPaymentAgreement();
            GCWebpageActivity.launchClause(GCChoosePaymentTypeActivity.this);
        });
        TextView continueTv = findViewById(R.id.continue_tv);
        continueTv.setTypeface(FontUtil.getSanomatSansRegular());
        // The click handler asks the adapter at click time, so it always sees the latest row the
        // user tapped.
        continueTv.setOnClickListener(v -> {
            final GCNewMembershipBean bean = mPaymentAdapter.getCheckedMembership();
            if (bean != null) {
                // Only TYPE_RENEW is labelled "renew"; TYPE_CHOOSE_PAYMENT and TYPE_SUBSCRIBE both
                // report "never bought". The plan label joins id, currency and price, e.g. id 3,
                // SGD, 9.90 gives "3_SGD_9.90".
                GCEventTrackingUtil.INSTANCE.trackPaymentPlanContinue(GCEventTrackingUtil.STATE_PAYMENT_OPTIONS, mType == TYPE_RENEW ? "renew" : "never bought", bean.getId() + "_" + bean.getCurrency() + "_" + bean.getPrice());
                GCPaymentActivity.launch(GCChoosePaymentTypeActivity.this, GCPaymentActivity.FROM_SUBSCRIPTION, null, String.valueOf(bean.getId()));
            } else {
                // If the fetch has not succeeded yet, tracking is skipped but the deposit payment
                // screen still opens.
                if (mInfoBean != null) {
                    // The deposit label uses only the first pay item, e.g. "paygo_SGD_5.00".
                    GCEventTrackingUtil.INSTANCE.trackPaymentDepositContinue(GCEventTrackingUtil.STATE_PAYMENT_OPTIONS, "paygo_" + mInfoBean.getPayItems().get(0).getCurrency() + "_" + mInfoBean.getPayItems().get(0).getPrice());
                }
                GCPaymentActivity.launch(GCChoosePaymentTypeActivity.this, GCPaymentActivity.FROM_DEPOSIT_AND_BALANCE, null, null);
            }
        });

        tipView = findViewById(R.id.tip_view);

        fetchData();
    }

    /**
     * The listener is attached before the request starts, and the loading view is shown first so
     * each callback can hide it.
     */
    private void fetchData() {
        GCSubscriptionOrDepositInfoRequestModel model = new GCSubscriptionOrDepositInfoRequestModel();
        model.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccess(GCBaseBean response) {
                super.onSuccess(response);
                hideLoadingView();
                // The response is cast to the info bean type this request model returns, then
                // handed to the adapter, which picks the default selection.
                mInfoBean = (GCSubscriptionOrDepositInfoBean) response;
                // An empty description leaves the special-price line with its layout text instead
                // of blanking it.
                if (!TextUtils.isEmpty(mInfoBean.getSpecialPriceDes())) {
                    specailPriceDesTv.setText(mInfoBean.getSpecialPriceDes());
                }
                mPaymentAdapter.setData(mInfoBean);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                hideLoadingView();
                // The failure message and image go into the tip view, and the list stays empty.
                tipView.setVisibility(View.VISIBLE);
                tipView.setTipString(errMsg);
                tipView.setImage(R.drawable.icon_no_travel);
            }
        });
        showProgressLoadingView(getString(R.string.loading));
        // The group key is this instance's hash code, which ties the request to this activity.
        GCBaseHttpRequest.startWithModelAndGroupKey(model, "" + hashCode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reports the payment-options state and
        // default-view event again; onStop clears the state.
        Leanplum.advanceTo(GCEventTrackingUtil.STATE_PAYMENT_OPTIONS);
        GCEventTrackingUtil.INSTANCE.trackPaymentDefault(mType == TYPE_RENEW ? "renew" : "never bought");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Leanplum.advanceTo(null);
    }
}
