/*
 * Slides this vertical panel down and back up by animating its own translationY, so that its fold
 * section and bottom padding move off their resting place and return when the handle is tapped.
 * onFinishInflate finds the handle and the fold child and wires the tap. onSizeChanged builds the
 * hide animation from the fold's measured height, and the show animation is built the first time a
 * hide finishes. Each animation disables the handle while it runs and flips isFoldShow when it
 * ends, and the tap reads that flag to choose which animation to start.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solrazo.cycle.android.R;

public class DrawerView extends LinearLayout {

  private View handle;
  private View fold;

  private int mFoldHeight;

  private ObjectAnimator hideAnimator;
  private ObjectAnimator showAnimator;
  /**
   * True while the panel sits at its resting position; it changes only in the animation-end
   * callbacks, so it reflects the last finished animation.
   */
  private boolean isFoldShow;

  public DrawerView(Context context) {
    super(context);
  }

  public DrawerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public DrawerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @RequiresApi(api = 21)
  public DrawerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    handle = findViewById(R.id.iv_handle);
    fold = findViewById(R.id.ll_rating_review_fold);
    isFoldShow = true;
    handle.setOnClickListener((v) -> {
      if (isFoldShow) {
        hideAnimator.start();
      } else {
        showAnimator.start();
      }
    });


  }

  /**
   * The slide distance depends on the fold's measured height, which is only known after layout, so
   * the hide animation is rebuilt on every size change.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    initAnimator();
  }

  private void initAnimator() {
    // For example, a fold measured at 300px with 24px bottom padding makes the hide animation end
    // at translationY 324.
    mFoldHeight = fold.getMeasuredHeight() + getPaddingBottom();
    hideAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(),
        mFoldHeight);
    hideAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        // Disabling the handle keeps a second tap from starting the opposite animation part-way
        // through this one.
        handle.setEnabled(false);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        handle.setEnabled(true);
        isFoldShow = false;
        // The show animation is built only once, at the end of the first hide, so it starts from
        // the translation actually reached there and returns to 0.
        if (showAnimator == null) {
          mFoldHeight = fold.getMeasuredHeight() + getPaddingBottom();
          showAnimator = ObjectAnimator.ofFloat(DrawerView.this, "translationY",
              getTranslationY(),
              0f);
          showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
              handle.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              handle.setEnabled(true);
              isFoldShow = true;
            }
          });
          showAnimator.setDuration(500);
        }
      }
    });
    hideAnimator.setDuration(500);

  }
}
