/*
 * Gives activities one centered loading overlay with a text label, laid over the content view and
 * shown, reused or removed through the field view.
 */
package com.solrazo.cycle.android.base;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.R;

public class GCBaseActivity extends AppCompatActivity {
    /**
     * The overlay currently attached, or null once hidden; showProgressLoadingView inflates a new
     * one only when this is null.
     */
    private View view;

    public View addProgressLoadingView(CharSequence text) {
        view = LayoutInflater.from(this).inflate(R.layout.layout_loading_progress, null);
        TextView tvText = view.findViewById(R.id.tv_text);
        tvText.setText(text);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addContentView(view, layoutParams);
        return view;
    }

    public void showProgressLoadingView(String text) {
        if (view == null) {
            view = addProgressLoadingView(text);
        } else {
            // An existing overlay keeps its old text; only its visibility changes.
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        if (view != null) {
            view.setVisibility(View.GONE);
            ((ViewGroup) view.getParent()).removeView(view);
            // Detached and cleared, so the next show call inflates a fresh overlay with the new
            // text.
            view = null;
        }
    }
}
