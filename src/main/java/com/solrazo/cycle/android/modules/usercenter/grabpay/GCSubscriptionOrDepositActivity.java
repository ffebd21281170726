/*
 * Shows a payment-options screen that offers up to two membership plans and, when allowed, a
 * deposit option, all loaded from the server. The user picks one, and Continue opens the payment
 * screen in subscription or deposit mode. onCreate builds the views before it starts the request,
 * because the response handler writes into those views. The loaded bean and the two selection
 * fields are shared by the click listeners and the render methods. setData picks the first plan by
 * default, and each card click restyles all three cards so that only one looks selected.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCNewMembershipBean;
import com.solrazo.cycle.android.bean.GCPayItemsBean;
import com.solrazo.cycle.android.bean.GCSubscriptionOrDepositInfoBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.modules.other.GCWebpageActivity;
import com.solrazo.cycle.android.requestmodel.GCSubscriptionOrDepositInfoRequestModel;
import com.leanplum.Leanplum;

import java.util.List;

@Deprecated
public class GCSubscriptionOrDepositActivity extends GCBaseActivity{
    /**
     * Root of the option cards; hidden on failure and shown only when a non-null response arrives.
     */
    private View contentLayout;
    /**
     * Takes the place of the content on failure and shows the server's error message with an
     * image.
     */
    private TipView tipView;
    private Toolbar toolbar;
    private TextView titleTv;
    private TextView specailPriceDesTv;
    private View subscriptionView;
    private TextView subscriptionTitleTv;
    private TextView memberShipDesTv;
    private TextView durationTv;
    private TextView priceTv;
    private TextView primePriceTv;
    private View subscriptionView2;
    private TextView subscriptionTitleTv2;
    private TextView memberShipDesTv2;
    private TextView durationTv2;
    private TextView priceTv2;
    private TextView primePriceTv2;
    private View depositView;
    private TextView depositTitleTv;
    private TextView depositDesTv;
    private LinearLayout depositPayItemsLayout;
    private TextView termsConditionsTv;
    private TextView nextBtn;


    /**
     * Server response; stays null until the request succeeds, so every click listener checks it
     * before using it.
     */
    private GCSubscriptionOrDepositInfoBean infoBean;
    /**
     * Id of the chosen membership, or -1 when none is chosen; reset to -1 when the deposit card is
     * chosen.
     */
    private int selectedMemId=-1;
    /**
     * True only after the deposit card is tapped; a membership tap clears it, so at most one
     * option drives Continue.
     */
    private boolean selectedDeposit;

    /**
     * Starts this screen with no extras; everything it shows comes from its own request.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context,GCSubscriptionOrDepositActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_or_deposit2);
        initView();
        getData();
    }

    /**
     * Moves the tracking state to payment options each time the screen becomes visible and records
     * a default payment event.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Leanplum.advanceTo(GCEventTrackingUtil.STATE_PAYMENT_OPTIONS);
        GCEventTrackingUtil.INSTANCE.trackPaymentDefault("never bought");
    }

    /**
     * Clears the tracking state set in onStart, so the state lasts only while the screen is
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Leanplum.advanceTo(null);
    }

    /**
     * Binds every view, sets fonts and click listeners, and must run before getData so the request
     * callbacks find non-null views.
     */
    private void initView() {
        contentLayout = findViewById(R.id.content_layout);
        tipView = findViewById(R.id.tip_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar!=null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        // The up arrow logs a back event for this state before it behaves like the system back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GCEventTrackingUtil.INSTANCE.trackBack(GCEventTrackingUtil.STATE_PAYMENT_OPTIONS);
                onBackPressed();
            }
        });
        titleTv = findViewById(R.id.title_tv);
        titleTv.setTypeface(FontUtil.getSanomatSansMedium());

        specailPriceDesTv= findViewById(R.id.special_price_des_tv);
        specailPriceDesTv.setTypeface(FontUtil.getSanomatSansRegular());
        subscriptionView= findViewById(R.id.memebership1_layout);
        subscriptionTitleTv= findViewById(R.id.choose_a_subscription_plan_title_tv);
        subscriptionTitleTv.setTypeface(FontUtil.getSanomatSansBold());
        memberShipDesTv= findViewById(R.id.memebership_des_tv);
        memberShipDesTv.setTypeface(FontUtil.getSanomatSansRegular());

        subscriptionView2 = findViewById(R.id.memebership2_layout);
        subscriptionTitleTv2 = findViewById(R.id.choose_a_subscription_plan_title_tv2);
        subscriptionTitleTv2.setTypeface(FontUtil.getSanomatSansBold());

        memberShipDesTv2 = findViewById(R.id.memebership_des_tv2);
        memberShipDesTv2.setTypeface(FontUtil.getSanomatSansRegular());

        durationTv=findViewById(R.id.subscription_duration_tv);
        durationTv.setTypeface(FontUtil.getSanomatSansMedium());
        primePriceTv=findViewById(R.id.subscribe_original_price_Tv);
        primePriceTv.setTypeface(FontUtil.getSanomatSansLight());
        // Strike-through marks this as the original price next to the promotion price.
        primePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        priceTv=findViewById(R.id.subscription_promotion_price_tv);
        priceTv.setTypeface(FontUtil.getSanomatSansMedium());

        durationTv2=findViewById(R.id.subscription_duration_tv2);
        durationTv2.setTypeface(FontUtil.getSanomatSansMedium());
        primePriceTv2=findViewById(R.id.subscribe_original_price_Tv2);
        primePriceTv2.setTypeface(FontUtil.getSanomatSansLight());
        primePriceTv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        priceTv2=findViewById(R.id.subscription_promotion_price_tv2);
        priceTv2.setTypeface(FontUtil.getSanomatSansMedium());

        depositView = findViewById(R.id.deposit_layout);
        depositTitleTv=findViewById(R.id.deposit_title_tv);
        depositTitleTv.setTypeface(FontUtil.getSanomatSansBold());
        depositDesTv=findViewById(R.id.deposit_des_tv);
        depositDesTv.setTypeface(FontUtil.getSanomatSansRegular());
        depositPayItemsLayout = findViewById(R.id.deposit_pay_items_layout);
        termsConditionsTv =findViewById(R.id.terms_and_conditions_tv);
        termsConditionsTv.setTypeface(FontUtil.getSanomatSansLight());
        termsConditionsTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Logs the agreement tap, then opens the clause web page.
        termsConditionsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GCEventTrackingUtil.INSTANCE.trackPaymentAgreement();
                GCWebpageActivity.launchClause(GCSubscriptionOrDepositActivity.this);
            }
        });
        nextBtn =  findViewById(R.id.continue_tv);
        nextBtn.setTypeface(FontUtil.getSanomatSansRegular());
        // Continue reads the two selection fields; the deposit flag is checked first, and when
        // neither is set the tap does nothing, e.g. when no plans came back and the deposit card
        // was never tapped.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDeposit){
                    GCPaymentActivity.launch(GCSubscriptionOrDepositActivity.this,GCPaymentActivity.FROM_DEPOSIT_AND_BALANCE,null,null);
                }else if (selectedMemId!=-1){
                    // The membership id is passed as a string and the third argument is null in
                    // both branches.
                    GCPaymentActivity.launch(GCSubscriptionOrDepositActivity.this, GCPaymentActivity.FROM_SUBSCRIPTION,null,String.valueOf(selectedMemId));
                }
            }
        });

        // First plan card: ignored until at least one plan exists, then selects plan 0 and
        // restyles all three cards.
        subscriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoBean!=null&&infoBean.getMemberships()!=null&&infoBean.getMemberships().size()>0){
                    selectedMemId = infoBean.getMemberships().get(0).getId();
                    selectedDeposit = false;
                    setSubscriptionView(true,0);
                    setSubscriptionView(false,1);
                    setDepositView(false);
                }
            }
        });

        // Second plan card needs at least two plans; with one plan this card is hidden and the
        // guard also drops stray taps.
        subscriptionView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoBean!=null&&infoBean.getMemberships()!=null&&infoBean.getMemberships().size()>1) {
                    selectedMemId = infoBean.getMemberships().get(1).getId();
                    selectedDeposit = false;
                    setSubscriptionView(true,1);
                    setSubscriptionView(false,0);
                    setDepositView(false);
                }
            }
        });

        // Deposit card is selectable only when pay items exist; choosing it clears the membership
        // id so Continue takes the deposit branch.
        depositView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoBean!=null&&infoBean.getPayItems()!=null&&infoBean.getPayItems().size()>0){
                    selectedMemId =-1;
                    selectedDeposit = true;
                    setDepositView(true);
                    setSubscriptionView(false,0);
                    setSubscriptionView(false,1);
                }
            }
        });
    }

    /**
     * Sends the info request, shows a loading view and handles both results on the listener.
     */
    private void getData() {
        GCSubscriptionOrDepositInfoRequestModel model = new GCSubscriptionOrDepositInfoRequestModel();
        model.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccess(GCBaseBean responseBean) {
                super.onSuccess(responseBean);
                hideLoadingView();
                // A null or empty response leaves the content hidden and shows no tip, so the
                // screen stays blank.
                infoBean = (GCSubscriptionOrDepositInfoBean) responseBean;
                if (infoBean!=null){
                    contentLayout.setVisibility(View.VISIBLE);
                    setData();
                }
            }

            // On failure the content is hidden and the tip view shows the server message with a
            // fixed image.
            @Override
            public void onFailure(int code, String errorMsg) {
                super.onFailure(code, errorMsg);
                hideLoadingView();
                contentLayout.setVisibility(View.GONE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setTipString(errorMsg);
                tipView.setImage(R.drawable.icon_no_travel);
            }


        });
        // The loading view is shown before the request starts; both callbacks hide it.
        showProgressLoadingView(getString(R.string.loading));
        // Groups the request under this activity's hash code so requests can be tied to this
        // screen instance.
        GCBaseHttpRequest.startWithModelAndGroupKey(model,String.valueOf(hashCode()));
    }

    /**
     * Only called with a non-null infoBean; fills the header, picks the default plan and decides
     * whether the deposit card appears.
     */
    private void setData(){
        // Each text is only replaced when the server sends a non-empty value, so the layout's own
        // text stays otherwise.
        if (!TextUtils.isEmpty(infoBean.getSpecialPriceDes())){
            specailPriceDesTv.setText(infoBean.getSpecialPriceDes());
        }
        // Plan 0 is selected by default and plan 1 is drawn unselected; with no plans
        // selectedMemId stays -1 and both cards are hidden.
        if (infoBean!=null&&infoBean.getMemberships()!=null&&infoBean.getMemberships().size()>0){
            selectedMemId = infoBean.getMemberships().get(0).getId();
            setSubscriptionView(true,0);
            setSubscriptionView(false,1);
        }

        // Deposit shows only when depositStatus is 0 and pay items exist; any other status hides
        // it, even if items were sent.
        if (infoBean.getDepositStatus()==0){
            if (infoBean.getPayItems()!=null&&infoBean.getPayItems().size()>0){
                depositView.setVisibility(View.VISIBLE);
                // Drawn unselected at first, so the default choice stays the first plan.
                setDepositView(false);
            }else{
                depositView.setVisibility(View.GONE);
            }
        }else{
            depositView.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the deposit card as selected or not and rebuilds its pay item rows; called on every
     * card tap, not just at load.
     */
    private void setDepositView(boolean isSeleted) {
        if (isSeleted){
            depositView.setBackgroundResource(R.drawable.bg_selected);
        }else{
            depositView.setBackgroundResource(R.drawable.bg_no_selected);
        }

        if (!TextUtils.isEmpty(infoBean.getDepositDes())){
            depositDesTv.setText(infoBean.getDepositDes());
        }

        if (!TextUtils.isEmpty(infoBean.getDepositTitle())){
            depositTitleTv.setText(infoBean.getDepositTitle());
        }

        // Selected cards use white text on the selected background; unselected ones use dark text.
        if (isSeleted){
            depositTitleTv.setTextColor(getResources().getColor(R.color.common_white));
            depositDesTv.setTextColor(getResources().getColor(R.color.common_white));
        }else{
            depositTitleTv.setTextColor(getResources().getColor(R.color.color_333333));
            depositDesTv.setTextColor(getResources().getColor(R.color.color_4f4f4f));
        }


        // Clears the rows first, because this method runs on every tap and would otherwise add the
        // items again each time.
        depositPayItemsLayout.removeAllViews();
        // One set of params is shared by all rows: full width, height from content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        List<GCPayItemsBean> depositPayItemsBeans = infoBean.getPayItems();
        // the deposit card may be restyled by a membership click even when there are no pay items
        if (depositPayItemsBeans == null) {
            return;
        }
        for (int i = 0; i < depositPayItemsBeans.size(); i++) {
            GCPayItemsBean bean = depositPayItemsBeans.get(i);
            // Inflated with a null parent, so the params are set by hand before addView.
            View view = LayoutInflater.from(this).inflate(R.layout.item_pay_with_deposit, null);
            TextView nameTv = view.findViewById(R.id.name_tv);
            if (!TextUtils.isEmpty(bean.getName())){
                nameTv.setText(bean.getName());
            }
            nameTv.setTypeface(FontUtil.getSanomatSansMedium());

            TextView priceTv = view.findViewById(R.id.price_tv);
            // Fills the balance format with currency first, then price; if either is empty the row
            // keeps its layout text.
            if (!TextUtils.isEmpty(bean.getCurrency())&&!TextUtils.isEmpty(bean.getPrice())){
                priceTv.setText(String.format(getString(R.string.balance),bean.getCurrency(),bean.getPrice()));
            }
            priceTv.setTypeface(FontUtil.getSanomatSansMedium());

            TextView primPriceTv = view.findViewById(R.id.prime_price_tv);
            if (!TextUtils.isEmpty(bean.getCurrency())&&!TextUtils.isEmpty(bean.getPrimePrice())){
                primPriceTv.setText(String.format(getString(R.string.balance),bean.getCurrency(),bean.getPrimePrice()));
            }
            // The prime price is struck through as the price before discount.
            primPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            primPriceTv.setTypeface(FontUtil.getSanomatSansLight());

            // Row colours follow the card: white text when selected, coloured text when not.
            if (isSeleted){
                nameTv.setTextColor(getResources().getColor(R.color.common_white));
                priceTv.setTextColor(getResources().getColor(R.color.common_white));
                primPriceTv.setTextColor(getResources().getColor(R.color.color_d3fbe2));
            }else{
                nameTv.setTextColor(getResources().getColor(R.color.color_00b140));
                priceTv.setTextColor(getResources().getColor(R.color.color_00b140));
                primPriceTv.setTextColor(getResources().getColor(R.color.color_4f4f4f));
            }
            view.setLayoutParams(params);
            depositPayItemsLayout.addView(view);
        }
    }

    /**
     * Draws plan card 0 or 1 from the matching list entry; any other index changes nothing, and a
     * card is hidden when the list is too short for it.
     */
    private void setSubscriptionView(boolean isSeleted,int index){
        if (index==0){
            // For index 0 at least one plan is needed, else the first card is hidden.
            if (infoBean.getMemberships()!=null&&infoBean.getMemberships().size()>0){
                subscriptionView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(infoBean.getMemberships().get(0).getDes())){
                    memberShipDesTv.setText(infoBean.getMemberships().get(0).getDes());
                }
                if (infoBean.getMemberships().get(0)!=null){
                    // Fills the duration_days format with the plan's duration.
                    durationTv.setText(String.format(getString(R.string.duration_days),infoBean.getMemberships().get(0).getDuration()));
                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(0).getCurrency())&&!TextUtils.isEmpty(infoBean.getMemberships().get(0).getPrimePrice())){
                        primePriceTv.setText(String.format(getString(R.string.balance),infoBean.getMemberships().get(0).getCurrency(),infoBean.getMemberships().get(0).getPrimePrice()));
                    }
                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(0).getCurrency())&&!TextUtils.isEmpty(infoBean.getMemberships().get(0).getPrice())){
                        priceTv.setText(String.format(getString(R.string.balance),infoBean.getMemberships().get(0).getCurrency(),infoBean.getMemberships().get(0).getPrice()));
                    }

                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(0).getTitle())){
                        subscriptionTitleTv.setText(infoBean.getMemberships().get(0).getTitle());
                    }
                }
                // The selected style uses a white background style with white text; the unselected
                // one uses coloured price text and a grey prime price.
                if (isSeleted){
                    subscriptionView.setBackgroundResource(R.drawable.bg_selected);
                    subscriptionTitleTv.setTextColor(getResources().getColor(R.color.common_white));
                    memberShipDesTv.setTextColor(getResources().getColor(R.color.common_white));
                    durationTv.setTextColor(getResources().getColor(R.color.common_white));
                    priceTv.setTextColor(getResources().getColor(R.color.common_white));
                    primePriceTv.setTextColor(getResources().getColor(R.color.color_d3fbe2));
                }else{
                    subscriptionView.setBackgroundResource(R.drawable.bg_no_selected);
                    subscriptionTitleTv.setTextColor(getResources().getColor(R.color.color_333333));
                    memberShipDesTv.setTextColor(getResources().getColor(R.color.color_4f4f4f));
                    durationTv.setTextColor(getResources().getColor(R.color.color_00b140));
                    priceTv.setTextColor(getResources().getColor(R.color.color_00b140));
                    primePriceTv.setTextColor(getResources().getColor(R.color.color_6c6c6c));
                }

            }else{
                subscriptionView.setVisibility(View.GONE);
            }
        }

        // Second card, the same steps as the first but for list entry 1, needing a list of at
        // least two.
        if (index==1){
            if (infoBean.getMemberships()!=null&&infoBean.getMemberships().size()>1){
                subscriptionView2.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(infoBean.getMemberships().get(1).getDes())){
                    memberShipDesTv2.setText(infoBean.getMemberships().get(1).getDes());
                }
                if (infoBean.getMemberships().get(1)!=null){
                    durationTv2.setText(String.format(getString(R.string.duration_days),infoBean.getMemberships().get(1).getDuration()));
                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(1).getCurrency())&&!TextUtils.isEmpty(infoBean.getMemberships().get(1).getPrimePrice())){
                        primePriceTv2.setText(String.format(getString(R.string.balance),infoBean.getMemberships().get(1).getCurrency(),infoBean.getMemberships().get(1).getPrimePrice()));
                    }
                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(1).getCurrency())&&!TextUtils.isEmpty(infoBean.getMemberships().get(1).getPrice())){
                        priceTv2.setText(String.format(getString(R.string.balance),infoBean.getMemberships().get(1).getCurrency(),infoBean.getMemberships().get(1).getPrice()));
                    }

                    if (!TextUtils.isEmpty(infoBean.getMemberships().get(1).getTitle())){
                        subscriptionTitleTv2.setText(infoBean.getMemberships().get(1).getTitle());
                    }

                }

                if (isSeleted){
                    subscriptionView2.setBackgroundResource(R.drawable.bg_selected);
                    subscriptionTitleTv2.setTextColor(getResources().getColor(R.color.common_white));
                    memberShipDesTv2.setTextColor(getResources().getColor(R.color.common_white));
                    durationTv2.setTextColor(getResources().getColor(R.color.common_white));
                    priceTv2.setTextColor(getResources().getColor(R.color.common_white));
                    primePriceTv2.setTextColor(getResources().getColor(R.color.color_d3fbe2));
                }else{
                    subscriptionView2.setBackgroundResource(R.drawable.bg_no_selected);
                    subscriptionTitleTv2.setTextColor(getResources().getColor(R.color.color_333333));
                    memberShipDesTv2.setTextColor(getResources().getColor(R.color.color_4f4f4f));
                    durationTv2.setTextColor(getResources().getColor(R.color.color_00b140));
                    priceTv2.setTextColor(getResources().getColor(R.color.color_00b140));
                    primePriceTv2.setTextColor(getResources().getColor(R.color.color_6c6c6c));
                }

            }else{
                // With a one-item list, e.g. after setData calls setSubscriptionView(false,1),
                // this second card is hidden.
                subscriptionView2.setVisibility(View.GONE);
            }
        }
    }


}
