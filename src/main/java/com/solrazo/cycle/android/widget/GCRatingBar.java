/*
 * Draws five stars as ten-point paths, one in each equal cell of the content width, lighting those
 * whose index is below starStep. A touch maps the finger's x to a cell with ceil and passes it to
 * setStar, which clamps and redraws; measuring asks for 28dp per star plus padding.
 */
package com.solrazo.cycle.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars. While clickable, a tap or drag sets the rating to the star under the
 * finger; setClickable(false) makes it read-only.
 */
public class GCRatingBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = Color.parseColor("#FFB400");
    private static final int COLOR_OFF = Color.parseColor("#D8D8D8");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float starStep;

    public GCRatingBar(Context context) {
        this(context, null);
    }

    public GCRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Sets the number of lit stars, kept within 0 to 5.
     */
    public void setStar(float star) {
        // Fractions pass through: 2.5 lights stars 0 to 2 because onDraw tests i < starStep, while
        // 7 becomes 5 and -1 becomes 0.
        starStep = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    public float getStarStep() {
        return starStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (28 * getResources().getDisplayMetrics().density);
        int height = resolveSize(defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // resolveSize keeps these defaults unless the parent imposes an exact or smaller size.
        int width = resolveSize(defaultSize * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while read-only lets the touch go on to the parent.
        if (!isClickable() || !isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float cell = cellWidth();
            if (cell > 0) {
                // With a 500px content width each cell is 100px: x = 250 gives ceil(2.5) = 3, x =
                // 0 gives 0 stars, and x past the end is clamped to 5.
                setStar((float) Math.ceil((event.getX() - getPaddingLeft()) / cell));
            }
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
        }
        // Returning true claims the gesture, so the following MOVE and UP events arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellWidth();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // 0.45 of the smaller cell side keeps the star inside its cell with a small margin.
        float radius = Math.min(cell, height) * 0.45f;
        float cy = getPaddingTop() + height / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2;
            star.reset();
            // Steps of pi/5, which is 36 degrees, go once round the circle in ten points.
            for (int p = 0; p < 10; p++) {
                // Points alternate between the outer and the inner radius, starting at the top.
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.4f;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < starStep ? COLOR_ON : COLOR_OFF);
            canvas.drawPath(star, paint);
        }
    }

    /**
     * This is zero before the first layout, and onTouchEvent then skips setting a rating rather
     * than divide by it.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
    }
}
