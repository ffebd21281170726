/*
 * Shows one finished ride: its brand, start time, bike number, distance, duration, fare and route
 * on a map, plus a rating panel. launch passes the order bean as a serializable extra, and
 * onCreate reads it back, binds the views and creates the map. Data binding and route drawing wait
 * for the map-loaded callback. The rating panel is read-only when the order already has a rating;
 * otherwise it offers tags from the general configs and sends the chosen stars and tags through
 * requestRatingReview. onStart and onStop set and clear the Leanplum state for this screen.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseMapActivity;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsManager;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.libcommon.utils.Utils2Date;
import com.solrazo.cycle.android.libmap.GCBaseMap;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;
import com.solrazo.cycle.android.modules.ubike.activity.GCHelpCentreActivity;
import com.solrazo.cycle.android.modules.usercenter.myrides.adapter.GCOrderDetailDesAdapter;
import com.solrazo.cycle.android.requestmodel.GCRatingReviewRequestModel;
import com.solrazo.cycle.android.widget.GCRatingBar;
import com.leanplum.Leanplum;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class GCOrderDetailActivity extends GCBaseMapActivity {

  /**
   * Extra key shared by launch, which writes the bean, and onCreate, which reads it.
   */
  public static final String ORDER_BEAN = "order_detail_bean";

  private Toolbar toolbar;
  private TextView tv_brand;
  private TextView tv_start_time;
  private TextView tv_bike_id;
  private TextView tv_distance_value;
  private TextView tv_duration_value;
  private TextView tv_total_fare_value;

  private LinearLayout ll_rating_review_fold;
  private GCRatingBar rating_bar;
  private TextView tv_des;
  private RecyclerView mRecyclerView;
  private Button btn_submit;

  private GCOrderDetailDesAdapter mAdapter;

  private GCOrderBean orderBean;
  /**
   * Tag texts handed to the adapter; setData fills it from either the order's own tags or the
   * configured tag list.
   */
  private ArrayList<String> itemList = new ArrayList<>();


  public static void launch(Context context, GCOrderBean orderBean) {
    Intent intent = new Intent(context, GCOrderDetailActivity.class);
    intent.putExtra(ORDER_BEAN, orderBean);
    context.startActivity(intent);

  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_detail);

    orderBean = (GCOrderBean) getIntent().getSerializableExtra(ORDER_BEAN);

    initView();

    //init map
    gcMap = GCBaseMap.newMap(this);
    // mapListener is what later calls setData, so the text fields stay empty until the map reports
    // it has loaded.
    gcMap.generateMapView(savedInstanceState, (ViewGroup) findViewById(R.id.map_container),
        mapListener,
        false);
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {

  }

  private void initView() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
    }

    tv_brand = (TextView) findViewById(R.id.tv_brand);
    tv_brand.setTypeface(FontUtil.getSanomatSansMedium());
    tv_start_time = (TextView) findViewById(R.id.tv_start_time);
    tv_start_time.setTypeface(FontUtil.getSanomatSansRegular());
    tv_bike_id = (TextView) findViewById(R.id.tv_bike_id);
    tv_bike_id.setTypeface(FontUtil.getSanomatSansRegular());

    tv_distance_value = (TextView) findViewById(R.id.tv_distance_value);
    tv_distance_value.setTypeface(FontUtil.getSanomatSansMedium());
    TextView tv_distance = (TextView) findViewById(R.id.tv_distance);
    tv_distance.setTypeface(FontUtil.getSanomatSansRegular());

    tv_duration_value = (TextView) findViewById(R.id.tv_duration_value);
    tv_duration_value.setTypeface(FontUtil.getSanomatSansMedium());
    TextView tv_duration = (TextView) findViewById(R.id.tv_duration);
    tv_duration.setTypeface(FontUtil.getSanomatSansRegular());

    TextView tv_total_fare = (TextView) findViewById(R.id.tv_total_fare);
    tv_total_fare.setTypeface(FontUtil.getSanomatSansRegular());
    tv_total_fare_value = (TextView) findViewById(R.id.tv_total_fare_value);
    tv_total_fare_value.setTypeface(FontUtil.getSanomatSansMedium());

    toolbar.setNavigationOnClickListener((v) -> {
      GCEventTrackingUtil.INSTANCE.trackOrderDetailBack();
      onBackPressed();
    });

    findViewById(R.id.iv_help).setOnClickListener((v) -> {
      // When the use-state manager reports status 1 and holds an order bean, that order is sent to
      // the help centre with the flag true; otherwise this screen's order is sent with false.
      if (GCUseStateManager.getInstance().getStatus() == 1 &&
          GCUseStateManager.getInstance().getBean() instanceof GCOrderBean) {
        GCHelpCentreActivity.launch(this, true,
            (GCOrderBean) GCUseStateManager.getInstance().getBean());
      } else {
        GCHelpCentreActivity.launch(this, false, this.orderBean);
      }
    });

    // A clickable view consumes the touches it receives, so taps on the rating panel do not pass
    // through to views behind it.
    findViewById(R.id.ll_rating_review_full).setClickable(true);
    ll_rating_review_fold = (LinearLayout) findViewById(R.id.ll_rating_review_fold);
    rating_bar = (GCRatingBar) findViewById(R.id.rating_bar);
    tv_des = (TextView) findViewById(R.id.tv_des);
    mRecyclerView = (RecyclerView) findViewById(R.id.rv_submit);
    btn_submit = (Button) findViewById(R.id.btn_submit);
  }


  private void setData() {
    // The distance value is divided by 1000 for the km string and rounded up to one decimal, e.g.
    // 1234 becomes 1.234 and is shown as "1.3"; the format also follows the default locale.
    double distance = (double) orderBean.getDistance() / 1000;
    NumberFormat nf = NumberFormat.getNumberInstance();

    nf.setMaximumFractionDigits(1);
    //保留一位小数
    nf.setRoundingMode(RoundingMode.UP);
    tv_distance_value.setText(String.format(getString(R.string.skm), nf.format(distance)));
    // Minutes are rounded up, so 61 gives 2 and 120 gives 2, while 0 gives 0.
    int minute = (int) Math.ceil((double) orderBean.getUseTime() / 60);
    tv_duration_value.setText(String.format(getString(R.string.smin), minute));
    tv_total_fare_value
        .setText(orderBean.getCurrency() + " " + orderBean.getPrice());
    tv_start_time
        .setText(String.format(getString(R.string.start), Utils2Date.getSGDateStr(
            orderBean.getBeginTime())));
    tv_bike_id.setText(String.format(getString(R.string.bike_id), orderBean.getBikeNo()));
    tv_brand.setText(
        TextUtils.isEmpty(orderBean.getBrandName()) ? getString(R.string.o_bike)
            : orderBean.getBrandName());

    mAdapter = new GCOrderDetailDesAdapter(this);
    // A non-zero rating means the ride was already rated, so the bar is locked, the existing stars
    // and tags are shown and the submit button is removed.
    if (orderBean.getRating()!= 0) {
      rating_bar.setClickable(false);
      rating_bar.setStar(orderBean.getRating().intValue());
      ll_rating_review_fold.setVisibility(View.VISIBLE);
      tv_des.setVisibility(View.VISIBLE);
      mRecyclerView.setVisibility(View.VISIBLE);
      btn_submit.setVisibility(View.GONE);

      // Splitting an empty tag string still yields one empty entry, so the empty case is handled
      // below by hiding the list and the description.
      itemList.addAll(Arrays.asList(orderBean.getRatingTags().split(",")));

      if (orderBean.getRatingTags().isEmpty()) {
        mRecyclerView.setVisibility(View.GONE);
        tv_des.setVisibility(View.GONE);
      } else {
        mAdapter.setItemsSelected(true);
      }
    } else {
      rating_bar.setStar(0.0f);
      ll_rating_review_fold.setVisibility(View.VISIBLE);
      btn_submit.setVisibility(View.VISIBLE);

      // With no configured tags the whole panel is hidden, and the method returns before the
      // adapter and the submit listener are attached.
      if (GCGeneralConfigsManager.getInstance().getRatingTags() == null) {
        ll_rating_review_fold.setVisibility(View.GONE);
        return;
      }
      String ratingTags = GCGeneralConfigsManager.getInstance().getRatingTags();
      // Entries are separated by ';' and each has the form id|text, of which only the text is
      // kept, e.g. "1|Clean;2|Fast" gives Clean and Fast; an entry without '|' makes idAndText[1]
      // throw.
      String[] entries = ratingTags.split(";");
      for (String entry : entries) {
        String[] idAndText = entry.split("\\|");
        itemList.add(idAndText[1]);
      }
    }

    // More than three tags are laid out in two horizontal staggered rows (five tags fill rows of
    // three and two); up to three tags stay in one horizontal row.
    if (itemList.size() > 3) {
      mRecyclerView.setLayoutManager(
          new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
    } else {
      mRecyclerView
          .setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }
    mAdapter.addData(itemList);
    mRecyclerView.setAdapter(mAdapter);

    btn_submit.setOnClickListener((v) -> {
      requestRatingReview();
    });
  }

  private void requestRatingReview() {

    // The star step is truncated to an int, so anything below one star shows the prompt dialog and
    // sends nothing.
    if ((int) rating_bar.getStarStep() <= 0) {

      GCCommonDialogActivity
          .launchWithSingleButtonMode(this, "", getString(R.string.rate_your_ride),
              getString(R.string.confirm), false);
      return;
    }
    GCEventTrackingUtil.INSTANCE.trackOrderDetailContinue();

    showProgressLoadingView(getResources().getString(R.string.loading));

    // The request carries the order id, the whole number of stars and the tags the adapter reports
    // as chosen.
    GCRatingReviewRequestModel model = new GCRatingReviewRequestModel(orderBean.getId(),
        (int) rating_bar.getStarStep(),
        mAdapter.getTags());

    model.setRequestListener(new GCHttpRequestListener() {
      @Override
      public void onSuccessStringMap(Map<String, String> map) {
        super.onSuccessStringMap(map);
        hideLoadingView();
        // After a successful submit, the tags, the stars and the button are locked or removed, so
        // the same rating cannot be sent again from this screen.
        mAdapter.setItemClickable(false);
        rating_bar.setClickable(false);
        btn_submit.setVisibility(View.GONE);

      }

      @Override
      public void onFailure(int errorcode, String message) {
        super.onFailure(errorcode, message);
        hideLoadingView();
        ToastUtil.showToastGravity(message);
      }
    });
    // The group key ties the request to this activity instance.
    GCBaseHttpRequest.startWithModelAndGroupKey(model, String.valueOf(hashCode()));
  }

  private GCBaseMap.OnMapListener mapListener = new GCBaseMap.OnMapListener() {

    @Override
    public void onMapMapLoaded() {
      // With no bean in the intent, nothing is bound and no route is drawn.
      if (orderBean != null) {
        setData();
        gcMap.addRouteOntoMapView(orderBean.getPath());
      }
    }
  };

  @Override
  protected void onStart() {
    super.onStart();
    Leanplum.advanceTo(GCEventTrackingUtil.STATE_RIDE_SUMMARY);
    GCEventTrackingUtil.INSTANCE.trackOrderDetailDefault(orderBean.getBrandName());
  }

  @Override
  protected void onStop() {
    super.onStop();
    Leanplum.advanceTo(null);
  }

}
