/*
 * Shows share choices for Twitter and Facebook over a background area. One click listener serves
 * all three views and dispatches on the view id. Either share option only shows a coming-soon
 * toast, and tapping the background closes the screen.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;

public class GCShareActivity extends GCBaseActivity {

  private LinearLayout twitterLayout;
  private LinearLayout facebookLayout;
  private Animation animation;
  private View emptyView;

  public static void launch(Context context) {
    Intent intent = new Intent(context, GCShareActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share);

    twitterLayout = (LinearLayout) findViewById(R.id.twitter_layout);
    facebookLayout = (LinearLayout) findViewById(R.id.facebook_layout);

    twitterLayout.setOnClickListener(clickListener);
    facebookLayout.setOnClickListener(clickListener);

    emptyView = findViewById(R.id.empty_view);
    emptyView.setOnClickListener(clickListener);

  }

  /**
   * Both share options show the same toast and start no sharing; ids not listed here do nothing.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.twitter_layout:
          ToastUtil.showToastGravity(getString(R.string.share_coming_soon));
          break;
        case R.id.facebook_layout:
          ToastUtil.showToastGravity(getString(R.string.share_coming_soon));
          break;
        // A tap on the area around the choices closes this screen and returns to the previous one.
        case R.id.empty_view:
          finish();
          break;
      }
    }
  };
}
