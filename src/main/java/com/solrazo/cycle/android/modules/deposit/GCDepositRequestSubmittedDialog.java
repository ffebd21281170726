/*
 * Shows a title-less notice that a deposit refund request was submitted, with the deposit amount
 * and a single OK button that dismisses it. The amount must be supplied through setDepositMoney
 * before the view is created, because onCreateView copies the stored string into the amount label
 * only once. A later call does not update a view that already exists, and if it is never called
 * the label is given null text.
 */
package com.solrazo.cycle.android.modules.deposit;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.ScreenUtil;

public class GCDepositRequestSubmittedDialog extends DialogFragment implements View.OnClickListener {
    private String depositMoney;

    public void setDepositMoney(String currencySymbol, String depositMoney) {
        // Joins the symbol and the amount with one space; e.g. ("$", "20.00") gives "$ 20.00". A
        // null argument becomes the text "null" through string concatenation.
        this.depositMoney = currencySymbol + " " + depositMoney;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_deposit_request_submitted, container);

        View ll_container = view.findViewById(R.id.ll_container);
        // Uses the same screen-relative sizing as the refund dialog but with 309/375; on a
        // 720-pixel screen (int)(720*309/375f) = 593.
        int width = (int) (ScreenUtil.getScreenWidth(getActivity()) * 309 / 375f);
        ll_container.getLayoutParams().width = width;
        ll_container.requestLayout();

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setTypeface(FontUtil.getSanomatSansMedium());

        TextView tv_deposit_money = view.findViewById(R.id.tv_deposit_money);
        tv_deposit_money.setTypeface(FontUtil.getSanomatSansMedium());

        TextView tv_desc = view.findViewById(R.id.tv_desc);
        tv_desc.setTypeface(FontUtil.getSanomatSansRegular());

        Button btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setTypeface(FontUtil.getSanomatSansMedium());

        // Reads the amount stored earlier; nothing refreshes it after this point.
        tv_deposit_money.setText(depositMoney);

        btn_ok.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
