/*
 * Shows a title-less confirmation dialog asking whether to request a deposit refund, sized to a
 * fixed fraction of the screen width. A caller registers a RequestRefundListener through
 * setListener. Tapping refund calls that listener and then dismisses the dialog, while cancel only
 * dismisses it. With no listener set, refund still closes the dialog but nothing else happens.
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

public class GCDepositRequestDialog extends DialogFragment implements View.OnClickListener{
    private RequestRefundListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's default title bar so only the inflated layout is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_deposit_request, container);

        View cl_container = view.findViewById(R.id.cl_container);
        // Width is the screen width scaled by 329/375; e.g. a 1080-pixel screen gives
        // (int)(1080*329/375f) = 947 pixels.
        int width = (int) (ScreenUtil.getScreenWidth(getActivity()) * 329 / 375f);
        cl_container.getLayoutParams().width = width;
        // The existing layout params are edited in place, so a new layout pass is requested for
        // the width to apply.
        cl_container.requestLayout();

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setTypeface(FontUtil.getSanomatSansMedium());

        TextView tv_desc = view.findViewById(R.id.tv_desc);
        tv_desc.setTypeface(FontUtil.getSanomatSansRegular());

        Button btn_refund = view.findViewById(R.id.btn_refund);
        btn_refund.setTypeface(FontUtil.getSanomatSansMedium());
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setTypeface(FontUtil.getSanomatSansMedium());

        btn_refund.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refund:
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                requestRefund();
                this.dismiss();
                break;
            case R.id.btn_cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    private void requestRefund() {
        if (listener != null) {
            listener.requestRefund();
        }
    }

    public void setListener(RequestRefundListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private callback, so only classes in this package can implement it; the refund
     * button is its only trigger.
     */
    interface RequestRefundListener {
        void requestRefund();
    }
}
