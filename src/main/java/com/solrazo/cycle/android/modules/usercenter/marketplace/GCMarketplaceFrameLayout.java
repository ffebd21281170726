/*
 * Stacks brand cards on top of each other and lets the user choose which one is open. setBrandList
 * inflates one card per bean, and onSizeChanged places card i at vertical slot i. Slot 0 is at the
 * top and the other slots sit near the bottom, so only a title strip of each of those cards shows.
 * onMeasure caps each card's height so the open card ends just above slot 1. A title tap reaches
 * onClick, which animates that card to slot 0 and moves the others, kept in their current
 * top-to-bottom order, into slots 1 onward.
 */
package com.solrazo.cycle.android.modules.usercenter.marketplace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.bean.GCBrandBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GCMarketplaceFrameLayout extends FrameLayout implements GCMarketplaceBrandView.OnTitleClickListener {

    /**
     * Cards in insertion order; a card's index here is the slot onSizeChanged puts it in.
     */
    private ArrayList<View> mTargetViews = new ArrayList<>();
    private int mCurrentTargetIndex;
    /**
     * Maps slot index to translationY in pixels. onSizeChanged fills it, and onClick reads slots 1
     * to n-1 from it as animation targets.
     */
    private SparseArray<Float> mSlotTranslationY = new SparseArray<>();
    /**
     * Scratch list that onClick refills on each tap with every card except the tapped one.
     */
    private ArrayList<View> mOtherTargetViews = new ArrayList<>();
    private View mCurrentView;
    /**
     * Set when a tap starts its animations and cleared when the old front card's animation ends;
     * while it is set, further taps are ignored.
     */
    private boolean isAnimating;
    private float mDefaultTargetViewTitleHeight;
    private float mSecondTargetViewTitleHeight;
    private float mThirdTargetViewTitleHeight;
    private float mForthTargetViewTitleHeight;
    private int mTargetViewSpaceInterval;
    /**
     * The title heights and gap below are in dp and are scaled by density in the constructor; the
     * duration is in milliseconds.
     */
    private static final int ANIMATION_DURATION = 350;
    private static final int TITLE_HEIGHT_DEFAULT = 46;
    private static final int TITLE_HEIGHT_SECOND = 43;
    private static final int TITLE_HEIGHT_THIRD = 42;
    private static final int TITLE_HEIGHT_FORTH = 70;
    private static final int SPACE_INTERVAL = 20;

    /**
     * Sorts by ascending translationY, so the top card comes first and the bottom card last.
     */
    private static Comparator<View> TRANSLATION_Y_ORDER = ((v1, v2) -> {
        if (v1.getTranslationY() > v2.getTranslationY()) {
            return 1;
        } else if (v1.getTranslationY() < v2.getTranslationY()) {
            return -1;
        }
        return 0;
    });

    public GCMarketplaceFrameLayout(Context context) {
        this(context, null);
    }

    public GCMarketplaceFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GCMarketplaceFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // At density 2, for example, the default strip is 92 px, the four-card strips are 86, 84
        // and 140 px, and the gap is 40 px.
        float density = context.getResources().getDisplayMetrics().density;
        mDefaultTargetViewTitleHeight = TITLE_HEIGHT_DEFAULT * density;
        mSecondTargetViewTitleHeight = TITLE_HEIGHT_SECOND * density;
        mThirdTargetViewTitleHeight = TITLE_HEIGHT_THIRD * density;
        mForthTargetViewTitleHeight = TITLE_HEIGHT_FORTH * density;
        mTargetViewSpaceInterval = (int) (SPACE_INTERVAL * density);
    }

    /**
     * Inflates one brand view per bean and stacks them in this layout.
     */
    public void setBrandList(List<GCBrandBean> list) {
        // Cards are added to mTargetViews and to this layout in list order, so later cards are
        // drawn over earlier ones until bringToFront calls after a tap change the drawing order.
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                GCBrandBean bean = list.get(i);
                GCMarketplaceBrandView targetView = (GCMarketplaceBrandView) LayoutInflater.from(getContext()).inflate(R.layout.view_marketplace_brand, this, false);
                targetView.setData(bean);
                addView(targetView);
                targetView.setOnTitleClickListener(this);
                mTargetViews.add(targetView);
            }
            // The first card starts as the open one; its position is set later by onSizeChanged.
            mCurrentTargetIndex = 0;
            mCurrentView = mTargetViews.get(mCurrentTargetIndex);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change puts card i back into slot i, so card 0 is in front again, and records
        // the slot offsets.
        mSlotTranslationY.clear();
        int size = mTargetViews.size();
        for (int i = 0; i < size; i++) {
            float ty = getTargetViewShouldTranslationY(size, i, h);
            mTargetViews.get(i).setTranslationY(ty);
            mSlotTranslationY.append(i, ty);
        }
        if (size > 0) {
            mCurrentTargetIndex = 0;
            mCurrentView = mTargetViews.get(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mTargetViews.isEmpty())
            return;
        int parentHeight = getMeasuredHeight();
        int size = mTargetViews.size();
        // With two or more cards, each card is measured again with a height no larger than slot
        // 1's offset minus the gap. For three cards in a 1000 px layout at density 2, slot 1 is at
        // 816 px, so the cap is 776 px: a card measured at 900 px becomes 776, and one at 500 px
        // stays 500. A single card keeps the measure from super.
        if (size >= 2) {
            int remainingHeight = (int) getTargetViewShouldTranslationY(size, 1, parentHeight) - mTargetViewSpaceInterval;
            for (int i = 0; i < size; i++) {
                View child = mTargetViews.get(i);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // A MATCH_PARENT card takes this layout's measured width minus its side margins;
                // any other width goes through getChildMeasureSpec.
                int childWidthSpec = lp.width == LayoutParams.MATCH_PARENT ?
                        MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY)
                        : getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
                // The height from super.onMeasure is the starting point, so the cap can only
                // shrink a card.
                int childHeight = child.getMeasuredHeight();
                child.measure(childWidthSpec, childHeight > remainingHeight ?
                        MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * Returns the slot's offset from the top in pixels, and index 0 always gets 0. Four cards use
     * their own strip heights: at 1000 px and density 2 the slots are 0, 690, 776 and 860, leaving
     * 86, 84 and 140 px strips. Any other count uses equal 46 dp strips, so three cards get 0, 816
     * and 908.
     */
    private float getTargetViewShouldTranslationY(int count, int index, int parentHeight) {
        float ty = 0;
        if (count == 4) {
            switch (index) {
                case 0:
                    ty = 0;
                    break;
                case 1:
                    ty = parentHeight
                            - mSecondTargetViewTitleHeight
                            - mThirdTargetViewTitleHeight
                            - mForthTargetViewTitleHeight;
                    break;
                case 2:
                    ty = parentHeight - mThirdTargetViewTitleHeight - mForthTargetViewTitleHeight;
                    break;
                case 3:
                    ty = parentHeight - mForthTargetViewTitleHeight;
                    break;
                default:
                    ty = 0;
                    break;
            }
        } else {
            ty = index == 0 ? 0 : parentHeight - (count - index) * mDefaultTargetViewTitleHeight;
        }
        return ty;
    }

    @Override
    public void onClick(View view) {
        // Tapping the card already in front does nothing, and taps during an animation are ignored
        // until fromFrontAnimator ends.
        if (mCurrentView == view)
            return;
        if (isAnimating)
            return;
        isAnimating = true;
        // Collects every other card, including the current front one, and sorts them top to
        // bottom; the i-th card then moves to slot i+1. The front card sits at 0, so it normally
        // sorts first and goes to slot 1, the same target that fromFrontAnimator gives it.
        if (!mOtherTargetViews.isEmpty()) {
            mOtherTargetViews.clear();
        }
        int size = mTargetViews.size();
        for (int i = 0; i < size; i++) {
            View v = mTargetViews.get(i);
            if (v == view) {
                continue;
            }
            mOtherTargetViews.add(v);
        }
        Collections.sort(mOtherTargetViews, TRANSLATION_Y_ORDER);
        for (int i = 0; i < mOtherTargetViews.size(); i++) {
            View target = mOtherTargetViews.get(i);
            // onSizeChanged must have recorded the slots before the first tap. Each moved card is
            // brought to the front of the drawing order when its animation ends.
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), mSlotTranslationY.get(i + 1));
            animator.addListener(new AnimatorListenerAdapterImpl(target));
            animator.setDuration(ANIMATION_DURATION);
            animator.start();
        }
        // The tapped card rises to slot 0 and is not passed to bringToFront.
        ObjectAnimator toFrontAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0f);
        toFrontAnimator.setDuration(ANIMATION_DURATION);
        toFrontAnimator.start();

        // All animators share one duration, and only this one's end clears isAnimating.
        ObjectAnimator fromFrontAnimator = ObjectAnimator.ofFloat(mCurrentView, "translationY", mCurrentView.getTranslationY(), mSlotTranslationY.get(1));
        fromFrontAnimator.setDuration(ANIMATION_DURATION);
        fromFrontAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                isAnimating = false;
            }
        });
        fromFrontAnimator.start();

        // The front-card fields change right away, before the animations finish.
        mCurrentView = view;
        mCurrentTargetIndex = mTargetViews.indexOf(view);
    }

    /**
     * At the end of the animation, bringToFront moves the card to the end of this layout's child
     * list, so it is drawn last.
     */
    private static class AnimatorListenerAdapterImpl extends AnimatorListenerAdapter {

        private View targetView;

        public AnimatorListenerAdapterImpl(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            targetView.bringToFront();
        }
    }
}
