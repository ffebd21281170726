/*
 * A GridView that lays out every row and reports its full content height instead of scrolling. It
 * does this by measuring with a very large at-most height limit.
 */
package com.solrazo.cycle.android.libcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GCGridView extends GridView {

    public GCGridView(Context context) {
        super(context);
    }

    public  GCGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public  GCGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the bits below MeasureSpec's two mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));
    }
}
