/*
 * Shows the deposit held for the signed-in user, read from locally cached user info, and handles
 * refund requests. The refund button opens a confirmation dialog, which calls back requestRefund.
 * That method sends the refund request; on success it shows a submitted dialog, resets the amount
 * to zero and disables the button. The title bar's right item opens the deposit history list.
 */
package com.solrazo.cycle.android.modules.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar;
import com.solrazo.cycle.android.requestmodel.GCDepositRefundRequestModel;

import java.util.Map;

/**
 * The confirmation dialog calls back into this activity through
 * RequestRefundListener.requestRefund.
 */
public class DepositActivity extends GCBaseActivity implements View.OnClickListener, GCDepositRequestDialog.RequestRefundListener {
    private TextView tvDepositMoney;
    private Button btnRefund;
    private GCUserInfoBean userInfoBean;
    private GCTitleBar titleBar;

    public static void launch(Context context) {
        Intent intent = new Intent(context, DepositActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        initViews();
        setListeners();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        // This id comes from the com.solrazo.cycle.adr R class, not this module's R.
        titleBar = findViewById(com.solrazo.cycle.adr.R.id.title_bar);
        tvDepositMoney = findViewById(R.id.tv_deposit_money);
        btnRefund = findViewById(R.id.btn_refund);
        // Read from the local cache only; the code assumes it is not null.
        userInfoBean = GCUserInfoManager.getInstance().getUserInfoFromLocal();
        // Status 1 shows the paid amount and enables refund; any other status shows zero and
        // disables it.
        if (userInfoBean.getDepositStatus() == 1) {
            tvDepositMoney.setText(String.format("%s %s", userInfoBean.getDepositCurrency(), userInfoBean.getDepositPaid()));
            btnRefund.setEnabled(true);
        } else {
            // TextUtils.isEmpty also accepts null, so a missing currency gives "" rather than
            // "null". An empty currency then formats as " 0.00", with a leading space.
            String symbol = TextUtils.isEmpty(userInfoBean.getDepositCurrency()) ? "" : userInfoBean.getDepositCurrency();
            tvDepositMoney.setText(String.format("%s 0.00", symbol));
            btnRefund.setEnabled(false);
        }
    }

    private void setListeners() {
        // The left button goes back and the right text opens the deposit list; other tags are
        // ignored.
        titleBar.setOnTitleItemActionListener((view, tag) -> {
            switch (tag) {
                case GCTitleBar.TAG_BTN_LEFT:
                    onBackPressed();
                    break;
                case GCTitleBar.TAG_TV_RIGHT:
                    DepositListAcitivy.launch(this);
                    break;
            }
        });

        btnRefund.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the refund button is registered with this listener.
            case R.id.btn_refund:
                GCDepositRequestDialog dialog = new GCDepositRequestDialog();
                dialog.setListener(this);
                dialog.show(getFragmentManager(), "depositRequestDialog");
                break;

        }
    }

    @Override
    public void requestRefund() {
        // The loading view stays up until one of the callbacks below hides it.
        showProgressLoadingView(getString(R.string.loading));
        GCDepositRefundRequestModel refundRequestModel = new GCDepositRefundRequestModel();
        refundRequestModel.setRequestListener(new GCHttpRequestListener() {

            @Override
            public void onSuccessStringMap(Map<String, String> responseObject) {
                hideLoadingView();
                GCDepositRequestSubmittedDialog submittedDialog = new GCDepositRequestSubmittedDialog();
                // The amount shown comes from the bean read in initViews, so it is the amount
                // before the refund.
                submittedDialog.setDepositMoney(userInfoBean.getDepositCurrency(), userInfoBean.getDepositPaid());
                submittedDialog.show(getFragmentManager(), "depositRequestSubmittedDialog");

                // Uses the same zero display as the non-paid case in initViews.
                String symbol = TextUtils.isEmpty(userInfoBean.getDepositCurrency()) ? "" : userInfoBean.getDepositCurrency();
                tvDepositMoney.setText(String.format("%s 0.00", symbol));

                btnRefund.setEnabled(false);
            }

            @Override
            public void onFailure(int reqCode, String errMsg) {
                hideLoadingView();
                // The server message is shown as a toast, and the button stays enabled so the user
                // can try again.
                ToastUtil.showToastGravity(errMsg);
            }
        });
        GCBaseHttpRequest.startWithModel(refundRequestModel);
    }
}
