/*
 * Shows the signed-in user's wallet screen: a membership card sized from the screen width, a
 * subscription panel, the current payment method (a saved card or a credit balance with a top-up
 * link) and an entry to the deposit screen. onCreate runs initView, which looks up every view and
 * wires the click handlers, and then setData, which fills those views from the locally cached
 * GCUserInfoBean, so initView must come first. onResume asks GCUserInfoManager to fetch fresh user
 * info, and a local broadcast receiver, live only between onStart and onStop, reruns setData
 * whenever the update broadcast arrives. Click handlers pass control to other activities, to an
 * external app or to the Play Store.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.ScreenUtil;
import com.solrazo.cycle.android.libcommon.utils.Utils2Date;
import com.solrazo.cycle.android.modules.deposit.DepositActivity;
import com.leanplum.Leanplum;

public class GCWalletActivity extends GCBaseActivity {
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar; 
    private TextView tv_details;
    private LinearLayout payBalanceLayout; 
    private TextView balaceTv;
    private TextView balaceStrTv;
    private TextView topUpTv; 
    private RelativeLayout creditsCardLayout;
    private ImageView creditsCardIv;
    private TextView creditsCardNoTv;
    private TextView cardsStrTv;
    private ImageView questionMarkIv;
    private RelativeLayout depositLayout; 
    private TextView depositStrTv;
    private LinearLayout displayMemLayout;
    private RelativeLayout memStatusLayout;
    private TextView memStatusTv;
    private TextView memDurationTv;
    private TextView memValidRangeTv;
    private LinearLayout notMemLayout;
    private LinearLayout inMemLayout;
    private TextView choosePlanTv;
    private TextView salesPromotionTv;
    private RelativeLayout hasSubscribedLayout;
    private RelativeLayout dontSubscribeLayout;
    private TextView subscribeLeftTimeTv;
    private TextView getSubscribeLeftTimeStrTv;
    private TextView renewTv;
    private TextView renewSubPlanTv;
    private TextView subscribeTv;
    private TextView dontSubsribeStrTv;
    /**
     * Created on the first tap of the question mark and then reused, so it is only ever inflated
     * once per activity instance.
     */
    private PopupWindow popupWindow;
    /**
     * Kept in a field so the same Runnable object can be passed to removeCallbacks, which matches
     * by identity, both when the popup is shown again and in onDestroy.
     */
    private Runnable hidePopupAction;
    /**
     * Card height is this ratio times the card width. See the worked numbers at the sizing code in
     * initView.
     */
    private double heightWidthRation = 0.5373134328358209;
    /**
     * The share of the card height left as a bottom margin under the in-member and not-member
     * blocks, 42/180 or about 0.233.
     */
    private double transparentHeightRatio = 42.0d/180;
    /**
     * The latest snapshot from the local cache, replaced on each setData call. The top-up click
     * handler reads it, so it may be null if the cache had no user.
     */
    private GCUserInfoBean mUserInfo;
    /**
     * One instance, so that unregisterReceiver in onStop removes exactly the receiver added in
     * onStart.
     */
    private BGUserInfoReceiver mReceiver = new BGUserInfoReceiver();
    private LinearLayout leftDaysLayout;
    
    /**
     * A reusable two-slot buffer for getLocationOnScreen: index 0 is x and index 1 is y, in screen
     * pixels.
     */
    private int[] location = new int[2];
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
        // Fills the screen at once from cached data, before any network refresh can arrive.
        setData();
    }
    
    public static void launch(Context context) {
        Intent intent=new Intent(context,GCWalletActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground. The screen changes only if a
        // BROADCAST_UserInfoUpdate broadcast later reaches mReceiver, which onStart has already
        // registered by this point.
        GCUserInfoManager.getInstance().getUserInfoFromNetwork();
    }
    @Override
    protected void onStart() {
        super.onStart();
        Leanplum.advanceTo(GCEventTrackingUtil.STATE_PROFILE_GRABPAY);
        int bgMemStatus = GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipStatus();
        // Any status other than 0 is tracked as "renew", including both active and expired
        // members.
        if  (bgMemStatus == 0) {
            GCEventTrackingUtil.INSTANCE.trackWalletDefault("never bought");
        }else {
            GCEventTrackingUtil.INSTANCE.trackWalletDefault("renew");
        }
        // Registered here and removed in onStop, so updates are applied only while the activity is
        // visible. An update sent while the activity is stopped is missed until the next onResume
        // fetch.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver
                , new IntentFilter(GCUserInfoManager.BROADCAST_UserInfoUpdate));
    }
    
    @Override
    protected  void  onStop()  {
        super.onStop();
        // Clears the Leanplum state that onStart set for this screen.
        Leanplum.advanceTo(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
    private void initView() {
        collapsingToolbarLayout=(CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setExpandedTitleTypeface(FontUtil.getSanomatSansMedium());
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The toolbar keeps only its up arrow, and its own title is turned off.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The back event is tracked before leaving, because onBackPressed may finish the
                // activity.
                GCEventTrackingUtil.INSTANCE.trackBack(GCEventTrackingUtil.STATE_PROFILE_GRABPAY);
                onBackPressed();
            }
        });
        tv_details=(TextView)findViewById(R.id.tv_details);
        tv_details.setOnClickListener(v->{
            GCTransactionListActivity.launch(GCWalletActivity.this);
            GCEventTrackingUtil.INSTANCE.trackWalletDetails();
        });
        tv_details.setTypeface(FontUtil.getSanomatSansRegular());
        
        //displayMemLayout
        displayMemLayout=(LinearLayout)findViewById(R.id.display_member_card_layout);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        int width = wm.getDefaultDisplay().getWidth();
        // The card spans the screen width minus 20dp on each side, the same margins set just
        // below. For example, with a 1080px-wide display where dip2px(40) gives 120, cardWidth is
        // 960 and height is (int)(0.5373…×960) = 515.
        int cardWidth = width - ScreenUtil.dip2px(this, 40);
        int height = (int)(heightWidthRation * (cardWidth));
        LinearLayout.LayoutParams displayMemLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
        displayMemLayoutLP.setMargins(ScreenUtil.dip2px(this, 20), 0, ScreenUtil.dip2px(this, 20), 0);
        displayMemLayout.setLayoutParams(displayMemLayoutLP);
        
        // With height 515 this is (int)(515×42/180) = 120px, used as the bottom margin of both
        // inner blocks.
        int heightTransparent = (int)(height*transparentHeightRatio);
        //memStatusLayout
        memStatusLayout=(RelativeLayout)findViewById(R.id.member_status_layout);
        memStatusTv=(TextView)findViewById(R.id.member_status);
        memStatusTv.setTypeface(FontUtil.getSanomatSansMedium());
        
        
        // inMemLayout
        inMemLayout=(LinearLayout)findViewById(R.id.in_member_layout);
        // The margin is changed on the params object the view already holds. It takes effect
        // because this runs in onCreate, before the first layout pass.
        LinearLayout.LayoutParams in_inMemLayoutLP=(LinearLayout.LayoutParams)inMemLayout.getLayoutParams();
        in_inMemLayoutLP.setMargins(0, 0, 0,heightTransparent);
        memDurationTv=(TextView)findViewById(R.id.member_duration_tv);
        memDurationTv.setTypeface(FontUtil.getSanomatSansRegular());
        memValidRangeTv=(TextView)findViewById(R.id.member_valid_range_tv);
        
        // notMemLayout
        notMemLayout=(LinearLayout)findViewById(R.id.no_member_layout);
        LinearLayout.LayoutParams noMemLayoutLP=(LinearLayout.LayoutParams)notMemLayout.getLayoutParams();
        noMemLayoutLP.setMargins(0, 0, 0, heightTransparent);
        choosePlanTv=(TextView)findViewById(R.id.choose_a_plan_tv);
        choosePlanTv.setTypeface(FontUtil.getSanomatSansRegular());
        salesPromotionTv=(TextView)findViewById(R.id.sales_promotion_tv);
        salesPromotionTv.setTypeface(FontUtil.getSanomatSansRegular());
        
        //hasSubscribedLayout
        hasSubscribedLayout=(RelativeLayout)findViewById(R.id.has_subscription_layout);
        subscribeLeftTimeTv=(TextView)findViewById(R.id.member_left_days_tv);
        subscribeLeftTimeTv.setTypeface(FontUtil.getSanomatSansMedium());
        getSubscribeLeftTimeStrTv=(TextView)findViewById(R.id.has_subscription_left_tv);
        renewTv=(TextView)findViewById(R.id.renew_tv);
        leftDaysLayout = (LinearLayout)findViewById(R.id.left_day_layout);
        renewSubPlanTv=(TextView)findViewById(R.id.renew_your_subscripitin_plan);
        renewSubPlanTv.setTypeface(FontUtil.getSanomatSansMedium());
        
        //dontSubscribeLayout
        dontSubscribeLayout=(RelativeLayout)findViewById(R.id.donot_any_subscription_layout);
        dontSubsribeStrTv=(TextView)findViewById(R.id.do_not_any_subscription_tv);
        dontSubsribeStrTv.setTypeface(FontUtil.getSanomatSansMedium());
        subscribeTv=(TextView)findViewById(R.id.subscribe_tv);
        subscribeTv.setTypeface(FontUtil.getSanomatSansRegular());
        subscribeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only from the panel that setData shows when the membership status is
                // 0.
                GCChoosePaymentTypeActivity.launch(GCWalletActivity.this, GCChoosePaymentTypeActivity.TYPE_SUBSCRIBE);
            }
        });
        renewTv.setTypeface(FontUtil.getSanomatSansRegular());
        renewTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GCEventTrackingUtil.INSTANCE.trackRenewSubs();
                // Reads the cache afresh rather than mUserInfo, so the branch follows the newest
                // stored status.
                GCUserInfoBean userInfoBean = GCUserInfoManager.getInstance().getUserInfoFromLocal();
                // Status 1 opens the payment chooser with type 1. Status 2 picks type 0 or 1 from
                // the deposit status. Any other status, or status 2 with a deposit status other
                // than 0 or 1, makes the tap do nothing beyond the tracking call.
                if (1 == userInfoBean.getMembershipStatus()) {// 在订阅期内
                    GCChoosePaymentTypeActivity.launch(GCWalletActivity.this, 1);
                } else if (2 == userInfoBean.getMembershipStatus()) {// 过期
                    if (userInfoBean.getDepositStatus() == 0) {
                        GCChoosePaymentTypeActivity.launch(GCWalletActivity.this, 0);
                    } else if (1 == userInfoBean.getDepositStatus()) {
                        GCChoosePaymentTypeActivity.launch(GCWalletActivity.this, 1);
                    }
                }
            }
        });
        
        //payBalanceLayout
        payBalanceLayout=(LinearLayout)findViewById(R.id.grabpay_layout);
        balaceStrTv=(TextView)findViewById(R.id.grab_pay_balance_str_tv);
        balaceStrTv.setTypeface(FontUtil.getSanomatSansMedium());
        balaceTv=(TextView)findViewById(R.id.balance_tv);
        balaceTv.setTypeface(FontUtil.getSanomatSansMedium());
        topUpTv=(TextView)findViewById(R.id.top_up_tv);
        topUpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Opens the external app first. Tracking follows and is skipped when no user info
            	// was cached.
            	redirectToGrabapp("grab://open");

                if (mUserInfo != null) {
                    GCEventTrackingUtil.INSTANCE.trackTopupGp(mUserInfo.getBalance(),
                            mUserInfo.getMembershipLeftDays() > 0 ? "is on plan" : "expired");
                }
            }
        });
        
        //creditsCardLayout
        creditsCardLayout=(RelativeLayout)findViewById(R.id.grab_credits_card_layout);
        cardsStrTv=(TextView)findViewById(R.id.cards_str_textview);
        cardsStrTv.setTypeface(FontUtil.getSanomatSansMedium());
        creditsCardIv=(ImageView)findViewById(R.id.grab_credits_card_imageview);
        creditsCardNoTv=(TextView)findViewById(R.id.grab_credits_card_no);
        creditsCardNoTv.setTypeface(FontUtil.getSanomatSansRegular());
        questionMarkIv=(ImageView)findViewById(R.id.question_mark_imageview);
        questionMarkIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        
        //depositLayout
        depositLayout=(RelativeLayout)findViewById(R.id.deposit_layout);
        depositStrTv=(TextView)findViewById(R.id.deposit_str_tv);
        depositStrTv.setTypeface(FontUtil.getSanomatSansMedium());
        depositLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                GCEventTrackingUtil.INSTANCE.trackDeposit();
                // The deposit event is tracked before the deposit screen is launched.
                DepositActivity.launch(GCWalletActivity.this);
            }
        });
    }
    
    /**
     * Shows a small note under the card icon and hides it after 3 seconds. Taps while it is
     * visible are ignored, so the timer is never restarted while the note is showing.
     */
    private void showPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        if (popupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.popupwindow_credit_card2, null);
            TextView popupTV = (TextView) contentView.findViewById(R.id.popupwindow_textview);
            popupTV.setTypeface(FontUtil.getSanomatSansRegular());
            // Width is four sevenths of the screen minus 20dp. For example, 1080×4/7 = 617 in
            // integer math, and minus 60px gives 557px. The window does not take focus, and
            // touches outside it are delivered to it, so the window can close on an outside tap.
            popupWindow = new PopupWindow(contentView, ScreenUtil.getScreenWidth(this) * 4 / 7 - ScreenUtil.dip2px(this, 20), LinearLayout.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setOutsideTouchable(true);
        }
        creditsCardIv.getLocationOnScreen(location);
        // The y position is the icon's top edge on screen. The popup is placed at that point plus
        // the icon's height, minus a fixed 20 raw pixels that are not converted from dp.
        int locationY = location[1];
        popupWindow.showAtLocation(questionMarkIv, Gravity.RIGHT | Gravity.TOP, - ScreenUtil.dip2px(this, 10), locationY + creditsCardIv.getHeight() - 20);
        // hide the popup automatically after 3 seconds
        if (hidePopupAction == null) {
            hidePopupAction = new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            };
        }
        // Clears any timer left over from an earlier showing that ended with an outside tap, so
        // that stale timer cannot cut this showing short.
        creditsCardIv.removeCallbacks(hidePopupAction);
        creditsCardIv.postDelayed(hidePopupAction, 3000);
        
    }

    /**
     * Tries the given URI with ACTION_VIEW. If that throws, for example an
     * ActivityNotFoundException when no app handles the scheme, it opens the store listing through
     * the market: scheme. If no store app handles that, it opens the https store page in whatever
     * handles web links.
     */
    private void redirectToGrabapp(String grabappURL) {


        try {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.setData(Uri.parse(grabappURL));
            startActivity(it);
        } catch (Exception e) {
            //if grabapp isn't installed
            e.printStackTrace();
            //jump to googleplay to download grabapp
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.solrazo.passenger"));
                startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.solrazo.passenger")));
            }
        }

    }
    
    /**
     * Fills every data-driven view from the cached user. If the cache returns null, nothing is
     * changed and the layout defaults stay in place. It is called from onCreate and from the
     * receiver, so each branch sets both the visible and the hidden state of the views it touches,
     * and a status change then fully redraws the screen.
     */
    private void setData() {
        mUserInfo = GCUserInfoManager.getInstance().getUserInfoFromLocal();
        if (mUserInfo != null) {
            /***********display subsribe info***********/
            // membership status: 0 = never bought, 1 = in members time, otherwise expired
            if (mUserInfo.getMembershipStatus() == 0) {
                displayMemLayout.setBackgroundResource(R.drawable.no_member_card_bg);
                memStatusLayout.setVisibility(View.INVISIBLE);
                notMemLayout.setVisibility(View.VISIBLE);
                inMemLayout.setVisibility(View.GONE);
                salesPromotionTv.setText(getString(R.string.our_subscription_plans_allow_you_unlimited_rides_with_a_fixed_fee_try_it_out_now));
            }else if (1 == mUserInfo.getMembershipStatus() ) {
                displayMemLayout.setBackgroundResource(R.drawable.member_card_bg);
                notMemLayout.setVisibility(View.GONE);
                memStatusLayout.setVisibility(View.VISIBLE);
                inMemLayout.setVisibility(View.VISIBLE);
                memStatusTv.setText(getString(R.string.active));
                
                memDurationTv.setVisibility(View.VISIBLE);
                String durationStr = String.format(getString(R.string.duration_days), mUserInfo.getMembershipLeftDays());
                memDurationTv.setText(durationStr);
                
                // The end date is formatted as a two-digit day, an abbreviated month name and a
                // four-digit year.
                String validRangeStr = String.format(getString(R.string.valid_until), Utils2Date.getDateStrWithFormat(mUserInfo.getMembershipEnd(), "dd MMM yyyy"));
                memValidRangeTv.setText(validRangeStr);
            }else {
                displayMemLayout.setBackgroundResource(R.drawable.no_member_card_bg);
                memStatusLayout.setVisibility(View.VISIBLE);
                inMemLayout.setVisibility(View.VISIBLE);
                notMemLayout.setVisibility(View.GONE);
                memStatusTv.setText(getString(R.string.expired));
                // INVISIBLE rather than GONE keeps the duration line's space, so the card's text
                // keeps the same position in the active and expired states.
                memDurationTv.setVisibility(View.INVISIBLE);
                String validRangeStr = String.format(getString(R.string.subscription_expiring_on), Utils2Date.getDateStrWithFormat(mUserInfo.getMembershipEnd(), "dd MMM yyyy"));
                memValidRangeTv.setText(validRangeStr);
            }
            
            // A second switch on the same status drives the panel under the card: a subscribe
            // prompt for status 0, the days left for status 1, and a renew prompt for everything
            // else.
            if (mUserInfo.getMembershipStatus() == 0) {
                dontSubscribeLayout.setVisibility(View.VISIBLE);
                hasSubscribedLayout.setVisibility(View.GONE);
            }else if (1 == mUserInfo.getMembershipStatus()) {
                hasSubscribedLayout.setVisibility(View.VISIBLE);
                dontSubscribeLayout.setVisibility(View.GONE);
                leftDaysLayout.setVisibility(View.VISIBLE);
                renewSubPlanTv.setVisibility(View.GONE);
                subscribeLeftTimeTv.setText(String.format(getString(R.string.left_days_remainint), mUserInfo.getMembershipLeftDays()));
                // The renew link appears once the days left fall to the notify threshold. For
                // example, 3 days left with a threshold of 7 shows it, and 10 days left hides it.
                // INVISIBLE keeps its space in the row.
                if (mUserInfo.getMembershipLeftDays() <= mUserInfo.getMembershipNotifyDays()) {
                    renewTv.setVisibility(View.VISIBLE);
                }else {
                    renewTv.setVisibility(View.INVISIBLE);
                }
            }else {
                hasSubscribedLayout.setVisibility(View.VISIBLE);
                dontSubscribeLayout.setVisibility(View.GONE);
                leftDaysLayout.setVisibility(View.GONE);
                renewSubPlanTv.setVisibility(View.VISIBLE);
                renewTv.setVisibility(View.VISIBLE);
            }
            /*******Payment Method***************/
            if (!TextUtils.isEmpty(mUserInfo.getCreditCardNo())) {
                payBalanceLayout.setVisibility(View.GONE);
                creditsCardLayout.setVisibility(View.VISIBLE);
                // The icon is loaded only when a URL is present. Otherwise the image view keeps
                // whatever it showed before.
                if(!TextUtils.isEmpty(mUserInfo.getCreditCardIcon())){
                    Glide.with(this).load(mUserInfo.getCreditCardIcon()).into(creditsCardIv);
                }
                if(mUserInfo.getCreditCardNo()!=null){
                    creditsCardNoTv.setText(mUserInfo.getCreditCardNo());
                }
            }else {
                payBalanceLayout.setVisibility(View.VISIBLE);
                creditsCardLayout.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(mUserInfo.getCurrency())){
                    balaceStrTv.setText(String.format(getString(R.string.grabpay_credits), mUserInfo.getCurrency()));
                }
                // The balance is written only when both currency and balance are non-empty.
                // Otherwise the text view keeps its earlier or default text.
                if (!TextUtils.isEmpty(mUserInfo.getCurrency()) && !TextUtils.isEmpty(mUserInfo.getBalance())) {
                    balaceTv.setText(mUserInfo.getBalance());
                }
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending auto-hide so it does not run after the activity is gone, and closes
        // the popup it would have hidden. The null checks cover the case where the popup was
        // never shown.
        if (creditsCardIv  !=null && hidePopupAction != null) {
            creditsCardIv.removeCallbacks(hidePopupAction);
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
    
    /**
     * Registered through LocalBroadcastManager, whose receivers run on the main thread, so calling
     * setData here can touch views directly.
     */
    private class BGUserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setData();
        }
    }
}
