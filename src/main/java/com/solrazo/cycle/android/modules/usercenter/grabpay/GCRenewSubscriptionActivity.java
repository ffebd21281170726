/*
 * Screen for subscribing or renewing that offers at most two membership plans as fixed cards and
 * opens payment with the chosen plan's id. launch puts the mode in the intent, and onCreate reads
 * it to pick the title before binding views and requesting subscription info. On success the
 * response is kept in infoBean and setData preselects the first plan; on failure the content is
 * hidden and a tip shows the server message. setSubscriptionView fills and styles one card by
 * index, and the card click handlers call it twice to swap which card is highlighted. onStart and
 * onStop set and clear the tracking state.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCSubscriptionOrDepositInfoBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.modules.other.GCWebpageActivity;
import com.solrazo.cycle.android.requestmodel.GCSubscriptionOrDepositInfoRequestModel;
import com.leanplum.Leanplum;

/**
 * 续费
 */
@Deprecated
public class GCRenewSubscriptionActivity extends GCBaseActivity {
    /**
     * Values of the OPERATOR intent extra; onCreate falls back to SUBSCRIBE when the extra is
     * absent, and any value other than SUBSCRIBE gets the renew title.
     */
    public static final int SUBSCRIBE = 1;
    public static final int RENEW = 2;
    public static final String OPERATOR = "operator";

    private Toolbar toolbar;
    private TextView nextBtn, durationTv, priceTv, termsConditionsTv;
    private TextView durationTv2, priceTv2;
    private TextView titleTv, subscriptionTitleTv, primePriceTv, primePriceTv2, subscriptionTitleTv2;
    private TextView memberShipDesTv, memberShipDesTv2;
    private TipView tipView;
    /**
     * Read once in onCreate before initView, because initView picks the title from it.
     */
    private int operator;   //1=订阅，2=续费
    private View contentLayout, subscriptionView, subscriptionView2;
    /**
     * Response of the info request; it is null until success, and every click handler checks it
     * before reading memberships.
     */
    private GCSubscriptionOrDepositInfoBean infoBean;
    /**
     * Id of the highlighted plan, set by setData and the two card clicks; it remains -1 while no
     * plan has been chosen.
     */
    private int selectedMemId = -1;

    public static void launch(Context context, int operator) {
        Intent intent = new Intent(context, GCRenewSubscriptionActivity.class);
        intent.putExtra(OPERATOR, operator);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew);
        // The extra must be read before initView runs, since the title is set there.
        if (getIntent() != null)
            operator = getIntent().getIntExtra(OPERATOR, SUBSCRIBE);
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
                // Back navigation is tracked against the payment-options state before the screen
                // closes.
                GCEventTrackingUtil.INSTANCE.trackBack(GCEventTrackingUtil.STATE_PAYMENT_OPTIONS);
                onBackPressed();
            }
        });
        titleTv = (TextView) findViewById(R.id.title_tv);
        // e.g. launch(context, RENEW) shows the renew title, and a missing extra shows the
        // subscribe title.
        if (operator == SUBSCRIBE)
            titleTv.setText(getString(R.string.subscribe));
        else
            titleTv.setText(getString(R.string.renew));
        titleTv.setTypeface(FontUtil.getSanomatSansMedium());

        contentLayout = findViewById(R.id.content_layout);
        tipView = (TipView) findViewById(R.id.tip_view);
        subscriptionView = findViewById(R.id.subscription_layout);
        subscriptionTitleTv = (TextView) findViewById(R.id.choose_a_subscription_plan_title_tv);
        subscriptionTitleTv.setTypeface(FontUtil.getSanomatSansBold());
        memberShipDesTv = (TextView) findViewById(R.id.memebership_des_tv);
        memberShipDesTv.setTypeface(FontUtil.getSanomatSansRegular());
        durationTv = (TextView) findViewById(R.id.subscription_duration_tv);
        durationTv.setTypeface(FontUtil.getSanomatSansMedium());
        primePriceTv = (TextView) findViewById(R.id.subscribe_original_price_Tv);
        primePriceTv.setTypeface(FontUtil.getSanomatSansLight());
        // Marks the original price as struck through next to the promotion price; the second card
        // repeats this below.
        primePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG   );
        priceTv = (TextView) findViewById(R.id.subscription_promotion_price_tv);
        priceTv.setTypeface(FontUtil.getSanomatSansMedium());

        subscriptionView2 = findViewById(R.id.memebership2_layout);
        subscriptionTitleTv2 = (TextView) findViewById(R.id.choose_a_subscription_plan_title_tv2);
        subscriptionTitleTv2.setTypeface(FontUtil.getSanomatSansBold());
        memberShipDesTv2 = (TextView) findViewById(R.id.memebership_des_tv2);
        memberShipDesTv2.setTypeface(FontUtil.getSanomatSansRegular());
        durationTv2 = (TextView) findViewById(R.id.subscription_duration_tv2);
        durationTv2.setTypeface(FontUtil.getSanomatSansMedium());
        primePriceTv2 = (TextView) findViewById(R.id.subscribe_original_price_Tv2);
        primePriceTv2.setTypeface(FontUtil.getSanomatSansLight());
        primePriceTv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG   );
        priceTv2 = (TextView) findViewById(R.id.subscription_promotion_price_tv2);
        priceTv2.setTypeface(FontUtil.getSanomatSansMedium());

        termsConditionsTv = (TextView) findViewById(R.id.terms_and_conditions_tv);
        termsConditionsTv.setTypeface(FontUtil.getSanomatSansLight());
        termsConditionsTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        nextBtn = (TextView) findViewById(R.id.continue_tv);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment opens only once at least one plan has loaded, and it uses whichever id
                // was last selected, which setData sets to the first plan.
                if (infoBean != null && infoBean.getMemberships() != null && infoBean.getMemberships().size()>0)
                    GCPaymentActivity.launch(GCRenewSubscriptionActivity.this, GCPaymentActivity.FROM_SUBSCRIPTION, null, String.valueOf(selectedMemId));
            }
        });
        termsConditionsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GCEventTrackingUtil.INSTANCE.trackPaymentAgreement();
                // The agreement tap is tracked before the terms page opens.
                GCWebpageActivity.launchClause(GCRenewSubscriptionActivity.this);
            }
        });
        subscriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting the first card highlights card 0 and resets card 1; the size check
                // keeps a tap before the data loads from reading an empty list.
                if (infoBean != null && infoBean.getMemberships() != null && infoBean.getMemberships().size() >0){
                    selectedMemId = infoBean.getMemberships().get(0).getId();
                    setSubscriptionView(true, 0);
                    setSubscriptionView(false, 1);
                }
            }
        });
        subscriptionView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least two plans, so with a single plan card 2 stays hidden and a tap
                // does nothing.
                if (infoBean != null && infoBean.getMemberships() != null && infoBean.getMemberships().size()>1){
                    selectedMemId = infoBean.getMemberships().get(1).getId();
                    setSubscriptionView(true, 1);
                    setSubscriptionView(false, 0);
                }
            }
        });
    }

    private void getData() {
        GCSubscriptionOrDepositInfoRequestModel model = new GCSubscriptionOrDepositInfoRequestModel();
        model.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccess(GCBaseBean bean) {
                super.onSuccess(bean);
                hideLoadingView();
                // A null response skips setData and leaves the content layout in its layout state.
                infoBean = (GCSubscriptionOrDepositInfoBean) bean;
                if (infoBean != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                    setData();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                hideLoadingView();
                // On failure the plan cards are hidden and the tip view shows the server message
                // with an image in their place.
                contentLayout.setVisibility(View.GONE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setTipString(msg);
                tipView.setImage(R.drawable.icon_no_travel);
            }
        });
        showProgressLoadingView(getString(R.string.loading));
        // The activity's hash code is the group key, which ties this request to this screen
        // instance.
        GCBaseHttpRequest.startWithModelAndGroupKey(model, String.valueOf(this.hashCode()));
    }

    private void setData() {
        // The first plan is preselected, so continue works without a tap; with an empty list the
        // id stays at its previous value and both cards are hidden by the calls below.
        if (infoBean.getMemberships() != null && infoBean.getMemberships().size() > 0)
            selectedMemId = infoBean.getMemberships().get(0).getId();
        // Both cards are refreshed each time: card 0 styled as selected and card 1 as unselected,
        // or hidden when there is no second plan.
        setSubscriptionView(true, 0);
        setSubscriptionView(false, 1);
    }

    /**
     * Fills and colors one card for position 0 or 1; any other position changes nothing. A card
     * whose plan is missing from the list is set to GONE instead, e.g. with one plan the call for
     * position 1 hides the second card.
     */
    private void setSubscriptionView(boolean selected, int position) {
        if (position == 0) {
            if (infoBean.getMemberships() != null && infoBean.getMemberships().size() > 0) {
                subscriptionView.setVisibility(View.VISIBLE);
                // Text fields are written only when their value is non-empty, so an empty
                // description or title keeps whatever the view already showed.
                if (!TextUtils.isEmpty(infoBean.getMemberships().get(0).getDes()))
                    memberShipDesTv.setText(infoBean.getMemberships().get(0).getDes());
                if (infoBean.getMemberships().get(0) != null) {
                    durationTv.setText(String.format(getString(R.string.duration_days), infoBean.getMemberships().get(0).getDuration()));
                    // Each price is formatted with the plan's currency and only when both are
                    // non-empty; the struck-through original price uses getPrimePrice and the
                    // current price uses getPrice.
                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(0).getCurrency()) && !TextUtils.isEmpty(infoBean.getMemberships().get(0).getPrimePrice()))
                        primePriceTv.setText(String.format(getString(R.string.balance), infoBean.getMemberships().get(0).getCurrency(), infoBean.getMemberships().get(0).getPrimePrice()));
                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(0).getCurrency()) && !TextUtils.isEmpty(infoBean.getMemberships().get(0).getPrice()))
                        priceTv.setText(String.format(getString(R.string.balance), infoBean.getMemberships().get(0).getCurrency(), infoBean.getMemberships().get(0).getPrice()));
                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(0).getTitle()))
                        subscriptionTitleTv.setText(infoBean.getMemberships().get(0).getTitle());
                }

                // Selected cards use the highlighted background with light text; unselected cards
                // use the plain background with dark and green text.
                if (selected) {
                    subscriptionView.setBackgroundResource(R.drawable.bg_selected);
                    subscriptionTitleTv.setTextColor(getResources().getColor(R.color.common_white));
                    memberShipDesTv.setTextColor(getResources().getColor(R.color.common_white));
                    durationTv.setTextColor(getResources().getColor(R.color.common_white));
                    priceTv.setTextColor(getResources().getColor(R.color.common_white));
                    primePriceTv.setTextColor(getResources().getColor(R.color.color_d3fbe2));
                }else {
                    subscriptionView.setBackgroundResource(R.drawable.bg_no_selected);
                    subscriptionTitleTv.setTextColor(getResources().getColor(R.color.color_333333));
                    memberShipDesTv.setTextColor(getResources().getColor(R.color.color_4f4f4f));
                    durationTv.setTextColor(getResources().getColor(R.color.color_00b140));
                    priceTv.setTextColor(getResources().getColor(R.color.color_00b140));
                    primePriceTv.setTextColor(getResources().getColor(R.color.color_6c6c6c));
                }
            } else {
                subscriptionView.setVisibility(View.GONE);
            }
        }
        if (position ==1) {
            // Same steps as card 0, reading the second plan and writing to the second set of
            // views.
            if (infoBean.getMemberships() != null && infoBean.getMemberships().size() > 1) {
                subscriptionView2.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(infoBean.getMemberships().get(1).getDes()))
                    memberShipDesTv2.setText(infoBean.getMemberships().get(1).getDes());
                if (infoBean.getMemberships().get(1) != null) {
                    durationTv2.setText(String.format(getString(R.string.duration_days), infoBean.getMemberships().get(1).getDuration()));
                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(1).getCurrency()) && !TextUtils.isEmpty(infoBean.getMemberships().get(1).getPrimePrice()))
                        primePriceTv2.setText(String.format(getString(R.string.balance), infoBean.getMemberships().get(1).getCurrency(), infoBean.getMemberships().get(1).getPrimePrice()));
                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(1).getCurrency()) && !TextUtils.isEmpty(infoBean.getMemberships().get(1).getPrice()))
                        priceTv2.setText(String.format(getString(R.string.balance), infoBean.getMemberships().get(1).getCurrency(), infoBean.getMemberships().get(1).getPrice()));
                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(1).getTitle()))
                        subscriptionTitleTv2.setText(infoBean.getMemberships().get(1).getTitle());
                }

                // Highlight colors for card 2, matching those of card 0.
                if (selected) {
                    subscriptionView2.setBackgroundResource(R.drawable.bg_selected);
                    subscriptionTitleTv2.setTextColor(getResources().getColor(R.color.common_white));
                    memberShipDesTv2.setTextColor(getResources().getColor(R.color.common_white));
                    durationTv2.setTextColor(getResources().getColor(R.color.common_white));
                    priceTv2.setTextColor(getResources().getColor(R.color.common_white));
                    primePriceTv2.setTextColor(getResources().getColor(R.color.color_d3fbe2));
                }else {
                    subscriptionView2.setBackgroundResource(R.drawable.bg_no_selected);
                    subscriptionTitleTv2.setTextColor(getResources().getColor(R.color.color_333333));
                    memberShipDesTv2.setTextColor(getResources().getColor(R.color.color_4f4f4f));
                    durationTv2.setTextColor(getResources().getColor(R.color.color_00b140));
                    priceTv2.setTextColor(getResources().getColor(R.color.color_00b140));
                    primePriceTv2.setTextColor(getResources().getColor(R.color.color_6c6c6c));
                }
            } else {
                subscriptionView2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // For tracking. do not delete
        Leanplum.advanceTo(GCEventTrackingUtil.STATE_PAYMENT_OPTIONS);
        GCEventTrackingUtil.INSTANCE.trackPaymentDefault("renew");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the tracking state set in onStart once the screen is no longer visible.
        Leanplum.advanceTo(null);
    }
}
