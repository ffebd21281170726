/*
 * A FrameLayout that paints a rounded, filled rectangle with a drop shadow behind its children.
 * The constructor reads colors, offsets, radii and paddings from attributes and sets up one paint
 * carrying the shadow layer. It also pads the layout so children sit inside the shadow margin.
 * onSizeChanged then builds the rectangle with the same insets, and onDraw paints it.
 */
package com.solrazo.cycle.android.libcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solrazo.cycle.android.libcommon.R;

public class ShadowView extends FrameLayout {

    private int shadowPaddingTop;
    private int shadowPaddingBottom;
    private int shadowPaddingLeft;
    private int shadowPaddingRight;
    private int shadowPadding;
    private int mRadius;
    private int mShadowRadius;

    private Paint mShadowPaint;
    private RectF mShadowRectF;

    public ShadowView(@NonNull Context context) {
        this(context, null);
    }

    public ShadowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw unless this flag is cleared, so without it the rectangle would
        // never be painted.
        setWillNotDraw(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowView);
        int shadowColor = typedArray.getColor(R.styleable.ShadowView_shadowColor, Color.BLACK);
        int contentColor = typedArray.getColor(R.styleable.ShadowView_contentColor, Color.WHITE);
        int shadowOffsetX = typedArray.getDimensionPixelSize(R.styleable.ShadowView_shadowOffsetX, 0);
        int shadowOffsetY = typedArray.getDimensionPixelSize(R.styleable.ShadowView_shadowOffsetY, 0);

        mShadowRadius = typedArray.getDimensionPixelSize(R.styleable.ShadowView_shadowRadius, 0);
        mRadius = typedArray.getDimensionPixelSize(R.styleable.ShadowView_radius, 0);

        // Each side's padding and the uniform padding default to the shadow radius, which leaves
        // room for the blur.
        shadowPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.ShadowView_shadowPaddingLeft, mShadowRadius);
        shadowPaddingTop = typedArray.getDimensionPixelSize(R.styleable.ShadowView_shadowPaddingTop, mShadowRadius);
        shadowPaddingRight = typedArray.getDimensionPixelSize(R.styleable.ShadowView_shadowPaddingRight, mShadowRadius);
        shadowPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.ShadowView_shadowPaddingBottom, mShadowRadius);
        shadowPadding = typedArray.getDimensionPixelSize(R.styleable.ShadowView_shadowPadding, mShadowRadius);

        typedArray.recycle();

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setDither(true);
        // The paint fills with the content color, while the shadow layer draws a blur in the
        // shadow color, shifted by the offsets.
        mShadowPaint.setColor(contentColor);
        mShadowPaint.setShadowLayer(mShadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
        // Shadow layers need software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, mShadowPaint);

        // A uniform shadowPadding that differs from the radius overrides all four side paddings.
        // With radius 8 and shadowPadding 12, every side is 12. With shadowPadding unset or equal
        // to 8, the per-side values apply, each 8 unless set.
        if(shadowPadding != mShadowRadius) {
            setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
        } else {
            setPadding(shadowPaddingLeft, shadowPaddingTop, shadowPaddingRight, shadowPaddingBottom);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, so the rectangle sits beneath them.
        canvas.drawRoundRect(mShadowRectF, mRadius, mRadius, mShadowPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same choice as the constructor, so the rectangle matches the padding. In a 100 by 60
        // view with padding 8, it spans from 8,8 to 92,52.
        if(shadowPadding != mShadowRadius) {
            mShadowRectF = new RectF(shadowPadding, shadowPadding, w - shadowPadding, h - shadowPadding);
        } else {
            mShadowRectF = new RectF(shadowPaddingLeft, shadowPaddingTop, w - shadowPaddingRight,
                    h - shadowPaddingBottom);
        }
    }
}
