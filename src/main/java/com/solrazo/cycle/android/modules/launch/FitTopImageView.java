/*
 * Stretches the drawable to the view's full width and pins it to the top-left corner, so any extra
 * height is cut off at the bottom. This runs whenever layout assigns new bounds, and only while
 * the scale type is MATRIX.
 */
package com.solrazo.cycle.android.modules.launch;

import android.content.Context;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 顶部裁剪的imageView
 */

public class FitTopImageView extends AppCompatImageView {


    public FitTopImageView(Context context) {
        super(context);
    }

    public FitTopImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FitTopImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean isChanged = super.setFrame(l, t, r, b);
        if (getScaleType()== ScaleType.MATRIX) {
            transformMatrix();
        }
        return isChanged;
    }

    private void transformMatrix() {
        if (getDrawable() != null) {
            Matrix matrix = getImageMatrix();
            // One factor from width alone, used on both axes: a 1080-px-wide view showing a
            // 720-px-wide drawable gives 1.5, so a 1600-px-tall image draws 2400 px tall.
            float scale = getWidth() /
                    (float) getDrawable().getIntrinsicWidth();
            matrix.setScale(scale, scale, 0, 0);
            setImageMatrix(matrix);
        }
    }

}
