/*
 * Lets the user pick either a membership plan from a grid or a deposit, then passes the choice on
 * to GCPaymentActivity. onCreate builds the views first and then requests the membership list. On
 * success the descriptions and a GCSubscriptionAdapter are filled in; on failure the scroll view
 * is hidden and the tip view shows the error message. The choice lives in two fields that exclude
 * each other: a deposit tap clears the plan id and the grid highlight, and the adapter's plan
 * callback clears the deposit flag. When the deposit status is 1 the deposit row is removed and
 * the grid is shown at once instead of expanding on a tap.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCMembershipBean;
import com.solrazo.cycle.android.bean.GCMembershipListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.requestmodel.GCMembershipListRequestModel;

import java.util.List;

@Deprecated
public class GCSubscriptionOrPayActivity extends GCBaseActivity {

    private Toolbar toolbar;

    private ScrollView scrollView;
    private TipView tipView;
    private TextView titleTv;
    private LinearLayout subscriptionOrDepositLayout;
    private TextView subscriptionPlanStrTv;
    private TextView subscriptionPlanDescriptionStrTv;
    private LinearLayout memberContentLayout;
    private GridView gridView;
    private View subscriptionLine;
    private LinearLayout depositLayout;
    private TextView depositStrTv;
    private TextView leastCostStrTv;
    private View depositLine;
    private TextView continueTv;

    /**
     * Base height (title height plus header height), measured on each openMemberList call and used
     * as the start value of the expand animation.
     */
    private int height;
    private boolean show = false;// whether the membership list is expanded
    /**
     * -1 means no plan is chosen; the continue handler skips the subscription path while it holds
     * -1.
     */
    private int selectedMemId = -1;
    /**
     * True when the deposit row was tapped; the continue handler checks it before selectedMemId.
     */
    private boolean selectedDeposit = false;

    private List<GCMembershipBean> datas;
    private GCSubscriptionAdapter adapter;

    /**
     * Stays null until a request succeeds; selectedMemIdInterface reads its deposit status, which
     * works only because the adapter that fires that callback is created in setData, after this is
     * set.
     */
    private GCMembershipListBean model;

    public static void launch(Context activity) {
        activity.startActivity(new Intent(activity, GCSubscriptionOrPayActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_or_deposit);
        initView();
        getData();
    }

    /**
     * The listener is attached before the request starts so neither outcome is missed. Using
     * hashCode as the group key ties the request to this activity instance.
     */
    private void getData() {
        GCMembershipListRequestModel model = new GCMembershipListRequestModel();
        model.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccess(GCBaseBean response) {
                super.onSuccess(response);
                hideLoadingView();
                // A null response is cast and stored, but the views are left as they were, apart
                // from the hidden loading view.
                GCSubscriptionOrPayActivity.this.model = (GCMembershipListBean) response;
                if (GCSubscriptionOrPayActivity.this.model != null) {
                    scrollView.setVisibility(View.VISIBLE);
                    tipView.setVisibility(View.GONE);
                    setData();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                super.onFailure(statusCode, errorMsg);
                hideLoadingView();
                scrollView.setVisibility(View.GONE);
                tipView.setImage(R.drawable.icon_no_travel);
                tipView.setVisibility(View.VISIBLE);
                tipView.setTipString(errorMsg);
            }
        });

        showProgressLoadingView(getString(R.string.loading));
        GCBaseHttpRequest.startWithModelAndGroupKey(model, String.valueOf(hashCode()));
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
            public void onClick(View view) {
                onBackPressed();
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tipView = (TipView) findViewById(R.id.tip_view);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setTypeface(FontUtil.getSanomatSansMedium());
        subscriptionOrDepositLayout = (LinearLayout) findViewById(R.id.choose_a_subscription_plan_or_pay_a_deposit);
        subscriptionOrDepositLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the list only while it is not expanded; openMemberList flips show, so
                // later header taps do nothing.
                if (!show) {
                    openMemberList();
                }
            }
        });
        subscriptionPlanStrTv = (TextView) findViewById(R.id.choose_a_subscription_plan_str_tv);
        subscriptionPlanStrTv.setTypeface(FontUtil.getSanomatSansMedium());
        subscriptionPlanDescriptionStrTv = (TextView) findViewById(R.id.choose_a_subscription_plan_description_str_tv);
        subscriptionPlanDescriptionStrTv.setTypeface(FontUtil.getSanomatSansRegular());
        memberContentLayout = (LinearLayout) findViewById(R.id.member_content_layout);
        gridView = (GridView) findViewById(R.id.gridview);
        subscriptionLine = findViewById(R.id.memeber_list_selected_line);
        depositLayout = (LinearLayout) findViewById(R.id.deposit_layout);
        depositStrTv = (TextView) findViewById(R.id.pay_a_deposit_str_tv);
        depositStrTv.setTypeface(FontUtil.getSanomatSansMedium());
        leastCostStrTv = (TextView) findViewById(R.id.pay_a_deposit_at_least_cost_str_tv);
        leastCostStrTv.setTypeface(FontUtil.getSanomatSansRegular());
        depositLine = findViewById(R.id.pay_a_deposit_selected_line);
        continueTv = (TextView) findViewById(R.id.continue_tv);
        continueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deposit wins over a plan id; if neither is chosen, the tap does nothing.
                if (selectedDeposit) {
                    GCPaymentActivity.launch(GCSubscriptionOrPayActivity.this,
                            GCPaymentActivity.FROM_DEPOSIT_AND_BALANCE,
                            null, null);
                } else if (selectedMemId != -1) {
                    GCPaymentActivity.launch(GCSubscriptionOrPayActivity.this,
                            GCPaymentActivity.FROM_SUBSCRIPTION,
                            null, String.valueOf(selectedMemId));
                }
            }
        });
        // Choosing the deposit enables continue, drops any plan choice in both the field and the
        // adapter, and moves the indicator line from the plan section to the deposit row.
        depositLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueTv.setEnabled(true);
                selectedMemId = -1;
                selectedDeposit = true;
                continueTv.setBackgroundResource(R.drawable.shape_00b140_rectangle_four_corner);
                // The adapter is null until the list has loaded, so a deposit tap before then only
                // updates this screen's state.
                if (adapter != null) {
                    adapter.setNullSelected();
                }
                subscriptionLine.setVisibility(View.INVISIBLE);
                depositLine.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Needs a non-null model. Status 1 hides the deposit row and shows the grid directly. It also
     * removes the header click listener, so openMemberList can no longer run.
     */
    private void setData() {
        datas = model.getMemberships();
        subscriptionPlanDescriptionStrTv.setText(model.getMembershipDes());
        leastCostStrTv.setText(model.getDepositDes());
        adapter = new GCSubscriptionAdapter(this, datas, selectedMemIdInterface);
        gridView.setAdapter(adapter);
        if (model.getDepositStatus() == 1) {
            depositLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            memberContentLayout.setVisibility(View.VISIBLE);
            subscriptionLine.setVisibility(View.INVISIBLE);
            subscriptionOrDepositLayout.setOnClickListener(null);
        }
    }

    /**
     * Called by the adapter when a plan is tapped. The indicator lines are swapped only for
     * deposit status 0, since with status 1 the deposit row is gone.
     */
    GCSubscriptionAdapter.SelectedMemIdInterface selectedMemIdInterface = new GCSubscriptionAdapter.SelectedMemIdInterface() {
        @Override
        public void selectedMemId(int memId) {
            selectedMemId = memId;
            selectedDeposit = false;
            if (model.getDepositStatus() == 0) {
                subscriptionLine.setVisibility(View.VISIBLE);
                depositLine.setVisibility(View.INVISIBLE);
            }
            continueTv.setEnabled(true);
            continueTv.setBackgroundResource(R.drawable.shape_00b140_rectangle_four_corner);
        }
    };

    /**
     * Expands the plan section by animating the deposit row's height. With a title of 100 px and a
     * header of 200 px, height is 300. If memberContentLayout reports 400 px, the row grows from
     * 300 to 700 over 3000 ms. The grid is made visible only when at least one plan was loaded.
     */
    private void openMemberList() {
        height = titleTv.getHeight() + subscriptionOrDepositLayout.getHeight();
        if (datas != null && datas.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            memberContentLayout.setVisibility(View.VISIBLE);
        }

        show = !show;
        ValueAnimator animator;
        if (show) {
            animator = ValueAnimator.ofInt(height, height + memberContentLayout.getHeight());
        } else {
            animator = ValueAnimator.ofInt(height, 0);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                // Each frame writes the height straight into the layout params; requestLayout is
                // what makes the new height take effect.
                depositLayout.getLayoutParams().height = animatedValue;
                depositLayout.requestLayout();
            }
        });

        animator.setDuration(3000);
        animator.start();
    }
}
