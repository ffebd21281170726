/*
 * Shows a payment screen for one of three entry flows and drives linking, paying and topping up
 * through server requests and an external wallet app. The launch extras set the flow and the ids.
 * Each onStart fetches payment info, stores it in bean, and setData draws the title, header, pay
 * items and button states from it. The next button then links the account, pays, or hands off to
 * the wallet app, depending on the flow, the link status and whether every pay item is satisfied.
 * Payment and link results are polled by count-down timers that onDestroy cancels, and dialog
 * answers come back through request codes in onActivityResult.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseMapActivity;
import com.solrazo.cycle.android.bean.GCBindBean;
import com.solrazo.cycle.android.bean.GCPayItemsBean;
import com.solrazo.cycle.android.bean.GCPaymentInfoBean;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.ScreenUtil;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.requestmodel.GCBindGrabPayResultRequestModel;
import com.solrazo.cycle.android.requestmodel.GCBindGrabpayRequestModel;
import com.solrazo.cycle.android.requestmodel.GCPayRequestModel;
import com.solrazo.cycle.android.requestmodel.GCPayResultRequestModel;
import com.solrazo.cycle.android.requestmodel.GCPaymentInfoRequestModel;
import com.leanplum.Leanplum;

import java.util.List;
import java.util.Map;

/**
 * Holds one payment session: the flow and ids from the intent, the latest info bean, and two
 * polling timers. Most view fields are set once in initView, and bean is replaced on every
 * successful info response.
 */
public class GCPaymentActivity extends GCBaseMapActivity {

  /**
   * Extra keys for launch. The three public FROM_ values differ from each other, so the equals
   * checks in setData, operateNextBtn and getScene match at most one flow.
   */
  private static final String FROM = "from";
  public static final String FROM_PAYMENT_FAILED = "from_payment_failed";
  public static final String FROM_SUBSCRIPTION = "from_subscription";
  public static final String FROM_DEPOSIT_AND_BALANCE = "from_deposit_and_balance";
  private static final String ORDER_ID = "orderId";
  private static final String MEMBER_SHIP_ID = "memberShipId";

  /**
   * from is expected to be one of the FROM_ constants. Any other value still loads and draws the
   * title and header, but no flow branch runs, and the next button does nothing.
   */
  public static void launch(Context context, String from, String orderId, String membershipId) {
    Intent intent = new Intent(context, GCPaymentActivity.class);
    intent.putExtra(FROM, from);
    intent.putExtra(ORDER_ID, orderId);
    intent.putExtra(MEMBER_SHIP_ID, membershipId);
    context.startActivity(intent);
  }

  private Toolbar toolBar;
  private View successLayout;
  private TipView tipView;
  private TextView titleTv;
  private TextView noAccountTv;
  private ImageView payIv;
  private TextView payDesTv;
  private TextView balanceTv;
  private ImageView questionMarkIv;
  private TextView leastBalanceOrStartRidingTipTv;
  private LinearLayout payItemsContentLayout;
  private TextView redirectTipTv;
  private TextView nextTv;
  private TextView cancleTv;

  private PopupWindow popupWindow;

  /**
   * The first flag is true while the not-linked dialog is open and is cleared by its result. The
   * second stops the dialog from reappearing on each onStart reload until the next button resets
   * it.
   */
  private boolean isShowingNotBindGrabpayDialog = false;
  private boolean hasShowedNotBindGrabpayDialog = false;

  /**
   * Both polls run for at most 60 seconds and send one request per 10-second tick, so a result
   * gets roughly six checks before onFinish gives up.
   */
  private static final long COUNT_DOWN_MILLIS = 60 * 1000;
  private static final long COUNT_DOWN_INTERVAL = 10 * 1000;
  private CountDownTimer bindResultTimer;
  private CountDownTimer payResultTimer;

  /**
   * Request codes for the dialog activities. onActivityResult tells the two cancel confirmations
   * apart from the single-button not-linked dialog by these codes.
   */
  private static final int CANCLE_PAY = 100;
  private static final int CANCLE_TOP_UP = 200;
  private static final int FINISH_SINGLE_BUTTON_DIALOG = 300;
  /**
   * Reused buffer for getLocationOnScreen: index 0 is x and index 1 is y, in screen pixels.
   */
  private int[] location = new int[2];
  /**
   * Null until the first info request succeeds. The navigation listener checks for null, but most
   * other readers assume a response has arrived.
   */
  private GCPaymentInfoBean bean;

  private String from;
  private String orderId;
  private String membershipId;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment2);

    // Empty extras leave the field null rather than "", so a missing from later falls through to
    // scene 3 in getScene.
    if (!TextUtils.isEmpty(getIntent().getStringExtra(FROM))) {
      from = getIntent().getStringExtra(FROM);
    }
    if (!TextUtils.isEmpty(getIntent().getStringExtra(ORDER_ID))) {
      orderId = getIntent().getStringExtra(ORDER_ID);
    }
    if (!TextUtils.isEmpty(getIntent().getStringExtra(MEMBER_SHIP_ID))) {
      membershipId = getIntent().getStringExtra(MEMBER_SHIP_ID);
    }

    initView();
  }

  /**
   * Fetching here rather than in onCreate reloads the info every time the screen returns to the
   * front, for example after the wallet app or a dialog activity closes, so the balance and link
   * status stay current.
   */
  @Override protected void onStart() {
    super.onStart();
    getData();
  }

  /**
   * Status 0 (unlinked) moves Leanplum to the pre-link state and any other status to the plan
   * pre-purchase state. The default pay event is labelled by the locally cached membership status,
   * where 0 gives "never bought".
   */
  private void setLeanplumEvent(GCPaymentInfoBean bean) {
    if (bean != null) {
      Leanplum.advanceTo((bean.getGrabPayStatus() == 0) ? GCEventTrackingUtil.STATE_GRABPAY_PREBIND : GCEventTrackingUtil.STATE_PLAN_PREPURCHASE);
    }
    if (GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipStatus() == 0) {
      GCEventTrackingUtil.INSTANCE.trackPayDefault("never bought");
    } else {
      GCEventTrackingUtil.INSTANCE.trackPayDefault("renew");
    }
  }

  /**
   * Clears the Leanplum state set in setLeanplumEvent, so it only covers the time this screen is
   * visible.
   */
  @Override protected void onStop() {
    super.onStop();
    Leanplum.advanceTo(null);
  }

  /**
   * Binds views and listeners only; content arrives later through getData. The success layout
   * starts visible, and a failed load swaps it for the tip view.
   */
  private void initView() {
    successLayout = findViewById(R.id.success_layout);
    successLayout.setVisibility(View.VISIBLE);
    tipView = (TipView) findViewById(R.id.tipview);
    toolBar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolBar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
    }
    // Tracks the back press with the same state choice as setLeanplumEvent, skipped when no info
    // has loaded yet.
    toolBar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (bean != null) {
          GCEventTrackingUtil.INSTANCE.trackBack(
              (bean.getGrabPayStatus() == 0) ? GCEventTrackingUtil.STATE_GRABPAY_PREBIND : GCEventTrackingUtil.STATE_PLAN_PREPURCHASE);
        }
        onBackPressed();
      }
    });

    titleTv = (TextView) findViewById(R.id.title_textview);
    titleTv.setTypeface(FontUtil.getSanomatSansMedium());

    noAccountTv = (TextView) findViewById(R.id.no_account_textview);
    noAccountTv.setTypeface(FontUtil.getSanomatSansMedium());

    payIv = (ImageView) findViewById(R.id.pay_imageview);

    payDesTv = (TextView) findViewById(R.id.pay_des_textview);
    payDesTv.setTypeface(FontUtil.getSanomatSansRegular());

    balanceTv = (TextView) findViewById(R.id.grabpay_balance_textview);
    balanceTv.setTypeface(FontUtil.getSanomatSansMedium());

    questionMarkIv = (ImageView) findViewById(R.id.question_mark_imageview);
    questionMarkIv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        initPopupWindow();
      }
    });

    leastBalanceOrStartRidingTipTv = (TextView) findViewById(R.id.tip_tv);
    leastBalanceOrStartRidingTipTv.setTypeface(FontUtil.getSanomatSansMedium());

    payItemsContentLayout = (LinearLayout) findViewById(R.id.pay_items_content_layout);
    redirectTipTv = (TextView) findViewById(R.id.redirected_to_grabpay_to_top_up_tip_tv);
    redirectTipTv.setTypeface(FontUtil.getSanomatSansMedium());

    nextTv = (TextView) findViewById(R.id.next_btn);
    nextTv.setTypeface(FontUtil.getSanomatSansRegular());
    nextTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        operateNextBtn();
      }
    });

    cancleTv = (TextView) findViewById(R.id.cancel_btn);
    cancleTv.setTypeface(FontUtil.getSanomatSansRegular());
    // The cancel handler reads bean without a null check, so it relies on the info having loaded
    // before the button is shown.
    cancleTv.setOnClickListener(view -> operateCancleBtn());
  }

  /**
   * Redraws the whole screen from bean. It runs after every successful getData, so each step
   * either overwrites or clears what the previous pass drew.
   */
  private void setData() {
    setTitle();
    setHeader();

    // The not-linked dialog opens only for status 0 with a non-empty server text, and neither
    // while one is already open nor again before the user presses next.
    if (bean.getGrabPayStatus() == 0
        && !isShowingNotBindGrabpayDialog
        && !hasShowedNotBindGrabpayDialog
        && !TextUtils.isEmpty(bean.getGrabPayNotBindDes())) {

      isShowingNotBindGrabpayDialog = true;
      hasShowedNotBindGrabpayDialog = true;
      GCCommonDialogActivity.launchWithRequestCodeSingleButtonMode(this,
          getString(R.string.top_up_first), bean.getGrabPayNotBindDes(), getString(R.string.ok),
          true, FINISH_SINGLE_BUTTON_DIALOG);
    }

    // Exactly one flow method runs for a known from value, and each sets the tip, redirect text,
    // buttons and item list for its flow.
    if (FROM_PAYMENT_FAILED.equals(from)) {
      fromPaymentFailed();
    }

    if (FROM_DEPOSIT_AND_BALANCE.equals(from)) {
      fromDepositAndBalance();
    }

    if (FROM_SUBSCRIPTION.equals(from)) {
      fromSubscription();
    }
    setLeanplumEvent(bean);
  }

  /**
   * A second tap while the popup is showing is ignored. The popup is built once and reused, so its
   * width is fixed by the icon position at the first tap.
   */
  private void initPopupWindow() {
    if (popupWindow != null && popupWindow.isShowing()) {
      return;
    }
    questionMarkIv.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];
    if (popupWindow == null) {
      View popupWindowView =
          getLayoutInflater().inflate(R.layout.popupwindow_credit_card, null, false);
      TextView textView = (TextView) popupWindowView.findViewById(R.id.popupwindow_textview);
      textView.setTypeface(FontUtil.getSanomatSansRegular());
      // Width runs from the icon to the right edge, minus 60dp. Example: screen 1080px, x 600,
      // density 3: 1080 - 600 - 180 = 300px.
      popupWindow = new PopupWindow(popupWindowView,
          (ScreenUtil.getScreenWidth(this) - x) - ScreenUtil.dip2px(this, 60),
          ViewGroup.LayoutParams.WRAP_CONTENT, false);
      popupWindow.setOutsideTouchable(true);
    }
    // Anchors just left of the icon and just below it. The 15dp x offset is converted to pixels,
    // while the y offset subtracts a raw 15 pixels.
    popupWindow.showAtLocation(questionMarkIv, (Gravity.LEFT | Gravity.TOP),
        x - ScreenUtil.dip2px(this, 15), y + questionMarkIv.getHeight() - 15);
    if (hidePopupAction == null) {
      hidePopupAction = new Runnable() {
        @Override public void run() {
          if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
          }
        }
      };
    }
    // Removing first keeps a single pending dismiss, so repeated taps restart the 3-second
    // auto-hide instead of stacking several.
    questionMarkIv.removeCallbacks(hidePopupAction);
    questionMarkIv.postDelayed(hidePopupAction, 3 * 1000);
  }

  private Runnable hidePopupAction;

  /**
   * A null text keeps the current label; visibility, enabled state and background are always
   * applied.
   */
  public void setNextBtn(int visibility, String text, boolean isEnable, int background) {
    nextTv.setVisibility(visibility);
    if (text != null) {
      nextTv.setText(text);
    }

    nextTv.setEnabled(isEnable);
    nextTv.setBackgroundResource(background);
  }

  /**
   * The first pay item is drawn with the rent-style row and any others with the regular rows. The
   * redirect hint is shown only when some item is unsatisfied.
   */
  private void fromPaymentFailed() {
    leastBalanceOrStartRidingTipTv.setVisibility(View.GONE);

    if (bean.getPayItems() != null && bean.getPayItems().size() > 0) {
      addRentItem(bean.getPayItems().get(0));
      if (bean.getPayItems().size() > 1) {
        addItem(bean.getPayItems().subList(1, bean.getPayItems().size()));
      }
    }

    if (isAllSatisfied()) {
      redirectTipTv.setVisibility(View.INVISIBLE);
      setNextBtn(View.VISIBLE, getString(R.string.continue_str), true,
          R.drawable.shape_00b140_rectangle_four_corner);
      cancleTv.setVisibility(View.VISIBLE);
    } else {
      redirectTipTv.setVisibility(View.VISIBLE);
      setNextBtn(View.VISIBLE, getString(R.string.continue_str), true,
          R.drawable.shape_00b140_rectangle_four_corner);
      cancleTv.setVisibility(View.VISIBLE);
    }
  }

  private void fromDepositAndBalance() {

    // The non-null check is already implied by the non-empty check above it. The tip stays in
    // whatever visibility it had when the description is empty.
    if (!TextUtils.isEmpty(bean.getPayItemDes())) {
      leastBalanceOrStartRidingTipTv.setVisibility(View.VISIBLE);
      if (bean.getPayItemDes() != null) {
        leastBalanceOrStartRidingTipTv.setText(bean.getPayItemDes());
      }
    }

    // An unlinked account gets the link button and no cancel. A linked one gets continue, with the
    // redirect hint only when some item is unsatisfied.
    if (bean.getGrabPayStatus() == 0) {//未绑定,按钮为绑定去支付

      redirectTipTv.setVisibility(View.INVISIBLE);
      setNextBtn(View.VISIBLE, getString(R.string.link_grabpay), true,
          R.drawable.shape_00b140_rectangle_four_corner);
      cancleTv.setVisibility(View.INVISIBLE);
    } else {//已绑定
      if (isAllSatisfied()) {
        redirectTipTv.setVisibility(View.INVISIBLE);
        setNextBtn(View.VISIBLE, getString(R.string.continue_str), true,
            R.drawable.shape_00b140_rectangle_four_corner);
        cancleTv.setVisibility(View.VISIBLE);
      } else {
        redirectTipTv.setVisibility(View.VISIBLE);
        setNextBtn(View.VISIBLE, getString(R.string.continue_str), true,
            R.drawable.shape_00b140_rectangle_four_corner);
        cancleTv.setVisibility(View.VISIBLE);
      }
    }
    // Expects a non-null item list from the server; addItem iterates it directly.
    addItem(bean.getPayItems());
  }

  /**
   * Same layout rules as the deposit flow; only the tracking done in operateNextBtn differs
   * between the two.
   */
  private void fromSubscription() {

    if (!TextUtils.isEmpty(bean.getPayItemDes())) {
      leastBalanceOrStartRidingTipTv.setVisibility(View.VISIBLE);
      if (bean.getPayItemDes() != null) {
        leastBalanceOrStartRidingTipTv.setText(bean.getPayItemDes());
      }
    }

    if (bean.getGrabPayStatus() == 0) {//未绑定,按钮为绑定去支付

      redirectTipTv.setVisibility(View.INVISIBLE);
      setNextBtn(View.VISIBLE, getString(R.string.link_grabpay), true,
          R.drawable.shape_00b140_rectangle_four_corner);
      cancleTv.setVisibility(View.INVISIBLE);
    } else {//已绑定
      if (isAllSatisfied()) {
        redirectTipTv.setVisibility(View.INVISIBLE);
        setNextBtn(View.VISIBLE, getString(R.string.continue_str), true,
            R.drawable.shape_00b140_rectangle_four_corner);
        cancleTv.setVisibility(View.VISIBLE);
      } else {
        redirectTipTv.setVisibility(View.VISIBLE);
        setNextBtn(View.VISIBLE, getString(R.string.continue_str), true,
            R.drawable.shape_00b140_rectangle_four_corner);
        cancleTv.setVisibility(View.VISIBLE);
      }
    }
    addItem(bean.getPayItems());
  }

  /**
   * The title has three cases: status 0, a linked card (non-empty card number), or account
   * credits.
   */
  private void setTitle() {
    if (bean.getGrabPayStatus() == 0) {//未绑定
      titleTv.setText(getString(R.string.pay_with_grabpay));
    } else {//已绑定
      //绑定的银行卡的bin号存在就认为绑定的是银行卡，否则认为绑定的是grabpay credit.
      if (!TextUtils.isEmpty(bean.getCreditCardNo())) {
        titleTv.setText(getString(R.string.pay_with_cards));
      } else {
        titleTv.setText(getString(R.string.pay_with_grabpay_credits));
      }
    }
  }

  /**
   * Status 0 hides the account details and shows only the no-account text. A linked account shows
   * either the card icon and number with the help icon, or the wallet icon with currency and
   * balance.
   */
  private void setHeader() {
    if (bean.getGrabPayStatus() == 0) {//未绑定
      noAccountTv.setVisibility(View.VISIBLE);
      payIv.setVisibility(View.INVISIBLE);
      payDesTv.setVisibility(View.INVISIBLE);
      questionMarkIv.setVisibility(View.INVISIBLE);
      balanceTv.setVisibility(View.INVISIBLE);
    } else {//已绑定
      noAccountTv.setVisibility(View.INVISIBLE);
      payIv.setVisibility(View.VISIBLE);
      payDesTv.setVisibility(View.VISIBLE);
      //绑定的银行卡的bin号存在就认为绑定的是银行卡，否则认为绑定的是grabpay credit.
      if (!TextUtils.isEmpty(bean.getCreditCardNo())) {
        if (!TextUtils.isEmpty(bean.getCreditCardIcon())) {
          // Without an icon URL, payIv keeps the image it already has, which after a reload may be
          // the wallet icon.
          Glide.with(this).load(bean.getCreditCardIcon()).into(payIv);
        }
        payDesTv.setText(bean.getCreditCardNo());
        questionMarkIv.setVisibility(View.VISIBLE);
      } else {
        payIv.setImageResource(R.drawable.icon_grabpay);
        if (bean.getCurrency() != null) {
          // The string resource is a format pattern filled with the currency code; a null currency
          // leaves the earlier text.
          payDesTv.setText(String.format(getString(R.string.grabpay_credits), bean.getCurrency()));
        }
        balanceTv.setVisibility(View.VISIBLE);
        if (bean.getBalance() != null) {
          balanceTv.setText(bean.getBalance());
        }
      }
    }
  }

  /**
   * Chooses between link, pay and top-up by flow, link status and isAllSatisfied. The tracking
   * labels read the first pay item, so the list is expected to hold at least one entry.
   */
  private void operateNextBtn() {
    // Allows the not-linked dialog to show again on the next reload, once the user has acted.
    hasShowedNotBindGrabpayDialog = false;
    if (FROM_PAYMENT_FAILED.equals(from)) {
      if (isAllSatisfied()) {//余额足够
        if (bean != null
            && !TextUtils.isEmpty(bean.getCurrency())
            && !TextUtils.isEmpty(bean.getGrabPayType())) {
          GCEventTrackingUtil.INSTANCE.trackPayOrderContinue(orderId, bean.getGrabPayType(), "TRUE");
        }

        toPay();
      } else {
        if (bean != null
            && !TextUtils.isEmpty(bean.getCurrency())
            && !TextUtils.isEmpty(bean.getGrabPayType())) {
          GCEventTrackingUtil.INSTANCE.trackPayOrderContinue(orderId, bean.getGrabPayType(),
              "FALSE");
        }
        toTopUp();
      }
    }

    if (FROM_DEPOSIT_AND_BALANCE.equals(from)) {
      if (bean.getGrabPayStatus() == 0) {//未绑定
        // Example: currency "SGD" and first price "5" give the label "paygoSGD5".
        GCEventTrackingUtil.INSTANCE.trackPayBind(
            "paygo" + bean.getCurrency() + bean.getPayItems().get(0).getPrice());
        toBindGrabPay();
      } else {
        if (isAllSatisfied()) {//已绑定，且余额充足，支付
          if (bean != null
              && !TextUtils.isEmpty(bean.getCurrency())
              && !TextUtils.isEmpty(bean.getGrabPayType())) {

            if (GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipStatus() == 0) {
              // Only first-time buyers (membership status 0) are tracked here. With currency "SGD"
              // and price "5" the label is "paygo_SGD_5".
              GCEventTrackingUtil.INSTANCE.trackPayDepositContinue(
                  "paygo" + "_" + bean.getCurrency() + "_" + bean.getPayItems().get(0).getPrice(),
                  bean.getGrabPayType(), "TRUE");
            }
          }
          toPay();
        } else {//已绑定，但余额不足,跳grabapp充值
          if (GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipStatus() == 0) {
            GCEventTrackingUtil.INSTANCE.trackPayDepositContinue(
                "paygo" + "_" + bean.getCurrency() + "_" + bean.getPayItems().get(0).getPrice(),
                bean.getGrabPayType(), "FALSE");
          }
          toTopUp();
        }
      }
    }

    if (FROM_SUBSCRIPTION.equals(from)) {
      if (bean.getGrabPayStatus() == 0) {//未绑定
        // Example: membershipId "m1", currency "SGD" and price "5" give "m1_SGD_5".
        if (bean != null && !TextUtils.isEmpty(bean.getCurrency())) {
          GCEventTrackingUtil.INSTANCE.trackPayBind(
              membershipId + "_" + bean.getCurrency() + "_" + bean.getPayItems().get(0).getPrice());
        }
        toBindGrabPay();
      } else {
        if (isAllSatisfied()) {//已绑定，且余额充足，支付
          if (bean != null
              && !TextUtils.isEmpty(bean.getCurrency())
              && !TextUtils.isEmpty(bean.getGrabPayType())) {

            if (GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipStatus() == 0) {
              // The outer check already requires status 0, so the first argument is "never bought"
              // here. With the same example values the label is "m1SGD_5".
              GCEventTrackingUtil.INSTANCE.trackPayPlanContinue(
                  GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipStatus() == 0
                      ? "never bought" : "renew",
                  membershipId
                      + bean.getCurrency()
                      + "_"
                      + bean.getPayItems().get(0).getPrice(), bean.getGrabPayType(), "TRUE");
            }
          }
          toPay();
        } else {//已绑定，但余额不足,跳grabapp充值
          if (bean != null
              && !TextUtils.isEmpty(bean.getCurrency())
              && !TextUtils.isEmpty(bean.getGrabPayType())) {

            if (GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipStatus() == 0) {
              GCEventTrackingUtil.INSTANCE.trackPayPlanContinue(
                  GCUserInfoManager.getInstance().getUserInfoFromLocal().getMembershipStatus() == 0
                      ? "never bought" : "renew", membershipId + bean.getCurrency() + "_"
                      + bean.getPayItems().get(0).getPrice(), bean.getGrabPayType(), "FALSE");
            }
          }
          toTopUp();
        }
      }
    }
  }

  private void operateCancleBtn() {

    if (bean.getGrabPayStatus() == 0) {
      GCEventTrackingUtil.INSTANCE.trackCancel(
          (bean.getGrabPayStatus() == 0) ? GCEventTrackingUtil.STATE_GRABPAY_PREBIND : GCEventTrackingUtil.STATE_PLAN_PREPURCHASE);
    }

    // The request code records whether the items were all satisfied when cancel was pressed. Both
    // codes finish the screen when the dialog returns result 1.
    if (isAllSatisfied()) {
      GCCommonDialogActivity.launchWithDoubleButtonMode(this,
          getString(R.string.are_you_sure_you_want_to_cancle), getString(
              R.string.you_can_not_pay_for_your_next_ride_as_you_dont_have_enough_grabpay_credits),
          getString(R.string.yes), getString(R.string.back), false, CANCLE_PAY);
    } else {
      GCCommonDialogActivity.launchWithDoubleButtonMode(this,
          getString(R.string.are_you_sure_you_want_to_cancle), getString(
              R.string.you_can_not_pay_for_your_next_ride_as_you_dont_have_enough_grabpay_credits),
          getString(R.string.yes), getString(R.string.back), false, CANCLE_TOP_UP);
    }
  }

  /**
   * Sends the scene and ids to create a payment. A returned paymentId starts the result poll, and
   * the button stays disabled until that poll succeeds or times out.
   */
  private void toPay() {
    GCPayRequestModel requestModel =
        new GCPayRequestModel(getScene(), this.orderId, this.membershipId);
    requestModel.setRequestListener(new GCHttpRequestListener() {
      @Override public void onSuccessStringMap(Map<String, String> map) {
        super.onSuccessObjectMap(map);
        hideLoadingView();
        // A success without a paymentId starts no poll, so the button is re-enabled here for
        // another try.
        if (map.containsKey("paymentId")) {
          final String paymentId = map.get("paymentId");
          pollingPayResult(paymentId);
        } else {
          nextTv.setEnabled(true);
          nextTv.setBackgroundResource(R.drawable.shape_00b140_rectangle_four_corner);
        }
      }

      @Override public void onFailure(int code, String message) {
        super.onFailure(code, message);
        hideLoadingView();
        nextTv.setEnabled(true);
        nextTv.setBackgroundResource(R.drawable.shape_00b140_rectangle_four_corner);
        GCCommonDialogActivity.launchWithSingleButtonMode(GCPaymentActivity.this, "", message, "OK",
            true);
      }
    });
    // Disabling before the request starts blocks a second tap from sending a duplicate payment.
    nextTv.setEnabled(false);
    nextTv.setBackgroundResource(R.drawable.bg_common_button_disabled);

    showProgressLoadingView(getString(R.string.loading));
    // Every request from this screen uses the activity's hash code as its group key.
    GCBaseHttpRequest.startWithModelAndGroupKey(requestModel, String.valueOf(hashCode()));
  }

  /**
   * Opens the wallet app by its fixed URI. If that start throws, it tries the store app page and
   * then the store web page.
   */
  private void toTopUp() {//跳转到grapapp
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      Uri uri = Uri.parse("grab://open");
      intent.setData(uri);
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      try {
        Uri uri = Uri.parse("market://details?id=com.solrazo.passenger");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
      } catch (ActivityNotFoundException f) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.solrazo.passenger");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
      }
    }
  }

  /**
   * Each tick sends a new result request and shows the loading view. Non-1 statuses and failures
   * are ignored, so polling just continues to the next tick.
   */
  private void pollingPayResult(final String paymentId) {

    payResultTimer = new CountDownTimer(COUNT_DOWN_MILLIS, COUNT_DOWN_INTERVAL) {
      @Override public void onTick(long l) {

        GCPayResultRequestModel requestModel =
            new GCPayResultRequestModel(getScene(), paymentId);
        requestModel.setRequestListener(new GCHttpRequestListener() {
          @Override public void onSuccessStringMap(Map<String, String> map) {
            super.onSuccessStringMap(map);
            // status must be numeric text, since it goes through Integer.parseInt; only 1 counts
            // as paid.
            if (map.containsKey("status") && Integer.parseInt(map.get("status")) == 1) {
              // Cancelling first stops further ticks, then the user info and use state are
              // refreshed so the main screen sees the payment.
              payResultTimer.cancel();
              GCUserInfoManager.getInstance().getUserInfoFromNetwork();
              GCUseStateManager.getInstance().fetchState();
              ToastUtil.showToastGravity(getString(R.string.successful));
              // The one-second delay leaves the success toast on screen before the main activity
              // opens and this screen finishes.
              nextTv.postDelayed(new Runnable() {
                @Override public void run() {
                  GCMainActivity.launch(GCPaymentActivity.this);
                  finish();
                }
              }, 1000);
            }
          }

          @Override public void onFailure(int code, String message) {
            super.onFailure(code, message);
          }
        });
        showProgressLoadingView(getString(R.string.loading));
        GCBaseHttpRequest.startWithModelAndGroupKey(requestModel, String.valueOf(hashCode()));
      }

      // Reached only if no tick saw status 1 within 60 seconds. It re-enables the button for a
      // retry.
      @Override public void onFinish() {
        nextTv.setEnabled(true);
        hideLoadingView();
        nextTv.setBackgroundResource(R.drawable.shape_00b140_rectangle_four_corner);
        ToastUtil.showToastGravity(getString(R.string.payment_failed_please_try_again));
      }
    };
    payResultTimer.start();
  }

  /**
   * Only a non-empty Android link disables the button and opens the Grab app. A success without
   * one only hides the loading view.
   */
  private void toBindGrabPay() {
    GCBindGrabpayRequestModel requestModel = new GCBindGrabpayRequestModel();
    requestModel.setRequestListener(new GCHttpRequestListener() {
      @Override public void onSuccess(GCBaseBean bean) {
        super.onSuccess(bean);
        hideLoadingView();
        // The listener assumes the bind response parses to GCBindBean; any other GCBaseBean
        // subtype would fail this cast.
        GCBindBean bindBean = (GCBindBean) bean;
        if (bindBean.getNativeLink() != null
            && !TextUtils.isEmpty(bindBean.getNativeLink().getAdr())) {
          nextTv.setEnabled(false);
          nextTv.setBackgroundResource(R.drawable.bg_common_button_disabled);
          // The link's Android entry is used as a deep link, and the return target is added in
          // redirectToGrabapp.
          String deeplink = bindBean.getNativeLink().getAdr();
          redirectToGrabapp(deeplink);
        }
      }

      @Override public void onFailure(int errorCode, String message) {
        super.onFailure(errorCode, message);
        ToastUtil.showToastGravity(message);
        hideLoadingView();
      }
    });
    showProgressLoadingView(getString(R.string.loading));
    GCBaseHttpRequest.startWithModelAndGroupKey(requestModel, String.valueOf(hashCode()));
  }

  private void redirectToGrabapp(String deeplink) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The return parameter is joined with "&", so it becomes an extra query parameter only when
      // the server link already has a query string.
      deeplink = deeplink
          + "&partnerRedirectDeeplink=grabcycle%3A%2F%2Fopen%3FscreenType%3DPAYWITHGRABPAY";
      Uri uri = Uri.parse(deeplink);
      intent.setData(uri);
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      try {
        Uri uri = Uri.parse("market://details?id=com.solrazo.passenger");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
      } catch (ActivityNotFoundException f) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.solrazo.passenger");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
      }
    }
  }

  /**
   * Clears the container and adds one row. Satisfied 1 colours the amount green and any other
   * value red.
   */
  private void addRentItem(GCPayItemsBean itemsBean) {
    payItemsContentLayout.removeAllViews();
    View view = LayoutInflater.from(this).inflate(R.layout.item_payment_failed, null);
    TextView nameTv = (TextView) view.findViewById(R.id.total_rent_tv_payment_failed);
    if (itemsBean.getName() != null) {
      nameTv.setText(itemsBean.getName());
    }
    nameTv.setTypeface(FontUtil.getSanomatSansBold());

    TextView amountTv = (TextView) view.findViewById(R.id.amount_tv_payment_failed);
    if (itemsBean.getSatisfied() == 1) {
      amountTv.setTextColor(getResources().getColor(R.color.color_00b140));
    } else {
      amountTv.setTextColor(getResources().getColor(R.color.color_e45f4f));
    }
    amountTv.setTypeface(FontUtil.getSanomatSansMedium());
    // The currency is tested twice and the price is not tested, so a null price is passed straight
    // to the format call.
    if (itemsBean.getCurrency() != null && itemsBean.getCurrency() != null) {
      amountTv.setText(String.format(getString(R.string.balance), itemsBean.getCurrency(),
          itemsBean.getPrice()));
    }

    payItemsContentLayout.addView(view);
  }

  /**
   * Clears the container first, so each call replaces the list instead of appending, which keeps
   * repeated setData passes from duplicating rows.
   */
  private void addItem(List<GCPayItemsBean> items) {
    payItemsContentLayout.removeAllViews();
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    for (int i = 0; i < items.size(); i++) {
      GCPayItemsBean item = items.get(i);
      View view = LayoutInflater.from(this).inflate(R.layout.item_payment, null);
      TextView nameTv = (TextView) view.findViewById(R.id.payment_name_tv);
      if (item.getName() != null) {
        nameTv.setText(item.getName());
      }
      nameTv.setTypeface(FontUtil.getSanomatSansRegular());

      TextView amountTv = (TextView) view.findViewById(R.id.amount_tv);
      amountTv.setTypeface(FontUtil.getSanomatSansLight());
      if (item.getCurrency() != null && item.getCurrency() != null) {
        amountTv.setText(String.format(getString(R.string.balance), item.getCurrency(),
            item.getPrice()));
      }
      ImageView imageView = (ImageView) view.findViewById(R.id.is_selected_iv);
      // Only satisfied 0 shows the empty icon; any other value shows the selected one, matching
      // isAllSatisfied.
      if (item.getSatisfied() == 0) {
        imageView.setImageResource(R.drawable.icon_no_selected);
      } else {
        imageView.setImageResource(R.drawable.icon_selected);
      }

      view.setLayoutParams(params);
      payItemsContentLayout.addView(view);
    }
  }

  /**
   * A null or empty list counts as satisfied. Example: satisfied values [1, 0] return false at
   * index 1, and [1, 2] return true.
   */
  private boolean isAllSatisfied() {
    if (bean.getPayItems() != null) {
      for (int i = 0; i < bean.getPayItems().size(); i++) {
        if (bean.getPayItems().get(i).getSatisfied() == 0) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * The info, pay and pay-result requests all take this value, so they always agree. Any "from"
   * other than the first two, null included, maps to 3.
   */
  private int getScene() {
    if (FROM_PAYMENT_FAILED.equals(from)) {
      return 2;
    } else if (FROM_DEPOSIT_AND_BALANCE.equals(from)) {
      return 1;
    } else {
      return 3;
    }
  }

  /**
   * Loads the info for the current scene and ids. Success stores bean and redraws through setData,
   * and failure replaces the content with the tip view.
   */
  private void getData() {
    //scene	业务场景  1:租押金     2:订单补交   3:购买计划
    //orderId	bizId  订单id
    //membershipId	业务场景：计划 - 计划id
    GCPaymentInfoRequestModel requestModel =
        new GCPaymentInfoRequestModel(getScene(), orderId, membershipId);
    requestModel.setRequestListener(new GCHttpRequestListener() {
      @Override public void onSuccess(GCBaseBean baseBean) {
        super.onSuccess(baseBean);

        // bean is set before setData, which reads it throughout.
        bean = (GCPaymentInfoBean) baseBean;
        hideLoadingView();
        successLayout.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);

        setData();
      }

      @Override public void onFailure(int code, String message) {
        super.onFailure(code, message);
        hideLoadingView();
        // The success layout is hidden, so the buttons cannot act on a stale or missing bean after
        // a failed load.
        successLayout.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        tipView.setImage(R.drawable.icon_no_travel);
        tipView.setTipTvVisibility(View.VISIBLE);
        tipView.setTipString(message);
        ToastUtil.showToastGravity(message);
      }
    });
    showProgressLoadingView(getString(R.string.loading));
    GCBaseHttpRequest.startWithModelAndGroupKey(requestModel, String.valueOf(hashCode()));
  }

  /**
   * Every new intent starts a link-status poll, replacing any earlier one. grabPayStatus "1" stops
   * it and reloads. A timeout re-enables the button, shows the failure toast and reloads anyway.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Cancelling the old timer keeps only one link poll running, so ticks from an earlier redirect
    // stop sending requests.
    if (bindResultTimer != null) {
      bindResultTimer.cancel();
    }
    bindResultTimer = new CountDownTimer(COUNT_DOWN_MILLIS, COUNT_DOWN_INTERVAL) {
      @Override public void onTick(long l) {

        GCBindGrabPayResultRequestModel requestModel = new GCBindGrabPayResultRequestModel();
        requestModel.setRequestListener(new GCHttpRequestListener() {
          @Override public void onSuccessStringMap(Map<String, String> map) {
            super.onSuccessStringMap(map);
            // Unlike the pay poll, the status is compared as the string "1", so non-numeric values
            // are simply ignored.
            if (map.containsKey("grabPayStatus") && map.get("grabPayStatus").equals("1")) {
              bindResultTimer.cancel();
              hideLoadingView();
              getData();
            }
          }

          @Override public void onFailure(int code, String message) {
            super.onFailure(code, message);
          }
        });
        showProgressLoadingView(getString(R.string.loading));
        GCBaseHttpRequest.startWithModelAndGroupKey(requestModel, String.valueOf(hashCode()));
      }

      @Override public void onFinish() {
        hideLoadingView();
        nextTv.setEnabled(true);
        nextTv.setBackgroundResource(R.drawable.shape_00b140_rectangle_four_corner);
        ToastUtil.showToastGravity(getString(R.string.sorry_bind_grabpay_failed_please_try_again));
        // Reloading even after a timeout redraws the screen from the server's current link status.
        getData();
      }
    };
    bindResultTimer.start();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case CANCLE_PAY:
        // Result code 1 from the confirmation dialog closes this screen; any other result keeps it
        // open.
        if (resultCode == 1) {
          finish();
        }
        break;
      case CANCLE_TOP_UP:
        if (resultCode == 1) {
          finish();
        }
        break;
      case FINISH_SINGLE_BUTTON_DIALOG:
        // Only clears the open flag. The shown flag stays set, so the dialog does not reopen on
        // the next onStart.
        isShowingNotBindGrabpayDialog = false;
        break;
      default:
        break;
    }
  }

  /**
   * Cancels both polls and the pending popup dismiss, so no tick or delayed action runs against
   * this activity after it is destroyed.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (bindResultTimer != null) {
      bindResultTimer.cancel();
    }
    if (payResultTimer != null) {
      payResultTimer.cancel();
    }
    if (questionMarkIv != null && hidePopupAction != null) {
      questionMarkIv.removeCallbacks(hidePopupAction);
    }
  }
}
