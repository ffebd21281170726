/*
 * Builds a help centre screen of support options, each of which records a tracking event when
 * tapped. launch passes an isRiding flag and an order bean as extras. During a ride, the "can't
 * end trip" and "can't lock" rows open the lock request screen for the current order held by
 * GCUseStateManager; otherwise those rows and their dividers are hidden. The faulty part row opens
 * bike feedback with the intent's order bean. The illegal parking and FAQ rows open
 * GCWebpageActivity with a URL chosen by the map's country code. onStart and onStop set and clear
 * the Leanplum state for this screen.
 */
package com.solrazo.cycle.android.modules.ubike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.feedback.GCFeedbackBikeActivity;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;
import com.solrazo.cycle.android.modules.other.GCWebpageActivity;
import com.solrazo.cycle.android.modules.unlock.activity.GCLockedRequestActivity;
import com.leanplum.Leanplum;

public class GCHelpCentreActivity extends GCBaseActivity {
  public static final String TYPE_NOT_WORK = "1";
  public static final String TYPE_PROBLEMATIC = "2";
  public static final String TYPE_NOT_END = "3";
  private ImageView iv_back;
  private TextView tv_title;
  private TextView tv_tell;
  private LinearLayout ll_not_end;
  private TextView tv_not_end;
  private LinearLayout ll_not_work;
  private TextView tv_not_work;
  private LinearLayout ll_problematic;
  private TextView tv_problematic;
  private LinearLayout ll_illegally;
  private TextView tv_illegally;
  private TextView tv_other_issues;
  private TextView tv_website;
  private LinearLayout ll_website;

  /**
   * orderBean is read back later with getSerializableExtra and cast to GCOrderBean, so it travels
   * as a Serializable extra.
   */
  public static void launch(Context context, boolean isRiding, GCOrderBean orderBean) {
    Intent intent = new Intent(context, GCHelpCentreActivity.class);
    intent.putExtra("isRiding", isRiding);
    intent.putExtra("orderBean", orderBean);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help_centre);

    iv_back = findViewById(R.id.iv_back);
    iv_back.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The back event is recorded before finish, so the help centre state is still current
            // when it is tracked.
            GCEventTrackingUtil.INSTANCE.trackBack(GCEventTrackingUtil.STATE_HELP_CENTRE);
            finish();
          }
        });
    tv_title = findViewById(R.id.tv_title);
    tv_title.setTypeface(FontUtil.getSanomatSansMedium());
    tv_tell = findViewById(R.id.tv_tell);
    tv_tell.setTypeface(FontUtil.getSanomatSansMedium());
    // Both rows are looked up whatever the ride state, because one branch attaches listeners to
    // them and the other hides them.
    ll_not_end = findViewById(R.id.ll_not_end);
    ll_not_work = findViewById(R.id.ll_not_work);

    // A missing extra defaults to false, which gives the non-riding layout.
    if (getIntent().getBooleanExtra("isRiding", false)) {
      tv_not_end = findViewById(R.id.tv_not_end);
      tv_not_end.setTypeface(FontUtil.getSanomatSansLight());
      ll_not_end.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              GCEventTrackingUtil.INSTANCE.trackCantEndTrip();
              // The order comes from the state manager, not from the intent. If the status is not
              // USE or the bean is not a GCOrderBean, the tap only records the tracking event and
              // the screen stays open.
              if (GCUseStateManager.getInstance().getStatus() == GCUseStateManager.Status.USE) {
                if (GCUseStateManager.getInstance().getBean() instanceof GCOrderBean) {
                  GCOrderBean bean = (GCOrderBean) GCUseStateManager.getInstance().getBean();
                  GCLockedRequestActivity.Companion.launch(GCHelpCentreActivity.this, bean);
                  // Finishing removes the help centre from the back stack, so leaving the lock
                  // request screen returns to whatever was below it.
                  finish();
                }
              }
            }
          });

      tv_not_work = findViewById(R.id.tv_not_work);
      tv_not_work.setTypeface(FontUtil.getSanomatSansLight());
      // Same flow as the "can't end trip" row, differing only in the tracking event sent.
      ll_not_work.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              GCEventTrackingUtil.INSTANCE.trackCantLock();
              if (GCUseStateManager.getInstance().getStatus() == GCUseStateManager.Status.USE) {
                if (GCUseStateManager.getInstance().getBean() instanceof GCOrderBean) {
                  GCOrderBean bean = (GCOrderBean) GCUseStateManager.getInstance().getBean();
                  GCLockedRequestActivity.Companion.launch(GCHelpCentreActivity.this, bean);
                  finish();
                }
              }
            }
          });

    } else {
      // The dividers are hidden with their rows so no stray separators remain; tv_not_end and
      // tv_not_work stay null on this path.
      ll_not_end.setVisibility(View.GONE);
      findViewById(R.id.v_divider_not_end).setVisibility(View.GONE);
      ll_not_work.setVisibility(View.GONE);
      findViewById(R.id.v_divider_not_work).setVisibility(View.GONE);
    }


    tv_problematic = findViewById(R.id.tv_problematic);
    tv_problematic.setTypeface(FontUtil.getSanomatSansLight());
    ll_problematic = findViewById(R.id.ll_problematic);
    ll_problematic.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            GCEventTrackingUtil.INSTANCE.trackFaultyBikePart();
            // If the activity was launched without an orderBean extra, getSerializableExtra
            // returns null and the cast passes null on to the feedback screen.
            GCFeedbackBikeActivity.launch(
                GCHelpCentreActivity.this,
                (GCOrderBean) getIntent().getSerializableExtra("orderBean"));
          }
        });

    tv_illegally = findViewById(R.id.tv_illegally);
    tv_illegally.setTypeface(FontUtil.getSanomatSansLight());
    ll_illegally = findViewById(R.id.ll_illegally);
    ll_illegally.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            GCEventTrackingUtil.INSTANCE.trackIllegalPark();
            // With an empty country code the tap only records the event. The default branch uses
            // the same form URL as "SG", so only "MY" gets a different form.
            if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
              switch (GCBaseMapService.getMapService().getCountryCode()) {
                case "SG":
                  GCWebpageActivity.launch(
                      GCHelpCentreActivity.this,
                      "https://docs.google.com/forms/d/e/1FAIpQLSfmt58mpmJm-l7wflH00dM58tlKCS_WbtJ8vmu6WmBeZFjZlA/viewform");
                  break;
                case "MY":
                  GCWebpageActivity.launch(
                      GCHelpCentreActivity.this,
                      "https://goo.gl/forms/dfqjGXE5Re3tyzrP2");
                  break;
                default:
                  GCWebpageActivity.launch(
                      GCHelpCentreActivity.this,
                      "https://docs.google.com/forms/d/e/1FAIpQLSfmt58mpmJm-l7wflH00dM58tlKCS_WbtJ8vmu6WmBeZFjZlA/viewform");
                  break;
              }
            }
          }
        });
    tv_other_issues = findViewById(R.id.tv_other_issues);
    // The website row takes its ids from com.solrazo.cycle.adr.R, not this module's R, so that
    // class must define them.
    tv_other_issues.setTypeface(FontUtil.getSanomatSansMedium());
    // These two ids come from com.solrazo.cycle.adr.R rather than this module's R, so that class
    // must define them.
    tv_website = findViewById(com.solrazo.cycle.adr.R.id.tv_website);
    tv_website.setTypeface(FontUtil.getSanomatSansLight());
    ll_website = findViewById(com.solrazo.cycle.adr.R.id.ll_website);
    ll_website.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            GCEventTrackingUtil.INSTANCE.trackSeeFaq();
            // Works like the illegal parking row: "MY" opens the "ms" help page, any other
            // non-empty code the "en-sg" category page, and an empty code opens nothing.
            if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
              switch (GCBaseMapService.getMapService().getCountryCode()) {
                case "SG":
                  GCWebpageActivity.launch(
                      GCHelpCentreActivity.this,
                      "https://help.cycle.example/hc/en-sg/categories/360000004548");
                  break;
                case "MY":
                  GCWebpageActivity.launch(
                      GCHelpCentreActivity.this,
                      "https://help.cycle.example/hc/ms");
                  break;
                default:
                  GCWebpageActivity.launch(
                      GCHelpCentreActivity.this,
                      "https://help.cycle.example/hc/en-sg/categories/360000004548");
                  break;
              }
            }
          }
        });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The state is set each time the screen becomes visible and reset to null in onStop, so it
    // covers only the time the help centre is on screen.
    Leanplum.advanceTo(GCEventTrackingUtil.STATE_HELP_CENTRE);
  }

  @Override
  protected void onStop() {
    super.onStop();
    Leanplum.advanceTo(null);
  }
}
