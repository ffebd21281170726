/*
 * Lists the user's past rides with pull-to-refresh and paged loading. Each page request carries a
 * time cursor: 0 fetches the first page and replaces the list, while any other value appends the
 * page. The response supplies the cursor for the next page. An isLoading flag lets only one page
 * request run at a time. Tapping a row fetches that order's full details and opens the detail
 * screen with them.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.bean.GCOrderListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.modules.usercenter.myrides.adapter.GCOrderListAdapter;
import com.solrazo.cycle.android.requestmodel.GCOrderDetailRequestModel;
import com.solrazo.cycle.android.requestmodel.GCOrderListRequestModel;

public class GCOrderListActivity extends GCBaseActivity {

	private Toolbar toolbar;

	private RecyclerView recyclerView;
	private GCOrderListAdapter mListAdapter;
	private TipView tipView;
	/**
	 * Set before each page request and cleared on success or failure, so overlapping refresh and
	 * load-more calls cannot both run.
	 */
	private boolean isLoading = false;
	/**
	 * Zero means start from the newest orders; a refresh resets it to 0.
	 */
	private double lastBeginTime;  //上次请求的订单中最早订单的开始时间的时间戳
	private SwipeRefreshLayout refreshLayout;

	public static void launch(Context context) {
		Intent intent = new Intent(context, GCOrderListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey);

		initView();
		setListeners();
	}

	
	private void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		tipView = new TipView(this);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		mListAdapter = new GCOrderListAdapter(requestDetailInterface);
		tipView.setImage(R.drawable.icon_no_details);
		tipView.setTipString(R.string.no_details);
		mListAdapter.setEmptyView(tipView);
		recyclerView.setAdapter(mListAdapter);
	}

	private void setListeners() {
		// Each load-more continues from the cursor saved from the previous response.
		mListAdapter.setLoadingMoreListener(() -> fetchData(lastBeginTime));

		refreshLayout.setOnRefreshListener(() -> {
			lastBeginTime = 0;
			fetchData(lastBeginTime);
		});

		// The first page is requested as soon as the screen is created, with the refresh spinner
		// shown.
		refreshLayout.setRefreshing(true);
		fetchData(lastBeginTime);
	}


	/**
	 * 
	 * @param lastTime: 分页请求框架在拉取内容时使用，第一次传入 0 即可， 之后，每次请求使用返回数据中的 lastBeginTime 字段传入。
	 */
	private void fetchData(double lastTime){
		// A call made while a request is in flight is dropped, not queued.
		if(isLoading){
			return;
		}
		isLoading = true;
		GCOrderListRequestModel model = new GCOrderListRequestModel(lastTime, GCOrderListAdapter.pageSize);
		model.setRequestListener(new GCHttpRequestListener() {
			@Override
			public void onSuccess(GCBaseBean resultModel) {
				refreshLayout.setRefreshing(false);
				isLoading = false;
				if(resultModel != null){
					GCOrderListBean bean = (GCOrderListBean)resultModel;
					// The lastTime captured by this listener, not the current field, decides
					// whether the page replaces the list or is appended.
					if(lastTime == 0){
						mListAdapter.resetLoading();// 重置loading more状态
						mListAdapter.resetData(bean.getOrderList());// 替换数据
					} else{
						mListAdapter.addData(bean.getOrderList());// 添加数据
					}
					// A page with fewer than pageSize orders, or none, is taken as the last, so
					// load-more stops; a full page leaves load-more armed.
					if(bean.getOrderList() == null || bean.getOrderList().size() == 0 || bean.getOrderList().size() < GCOrderListAdapter.pageSize){
						mListAdapter.loadingComplete();// 完成所有loading
					} else{
						mListAdapter.loadingMoreComplete();// 设置显示已完成本次loading，等待下一次loading
					}
					// Saved for the next load-more call.
					lastBeginTime = bean.getLastBeginTime();
					if(mListAdapter.isEmpty()){
						tipView.setImage(R.drawable.icon_no_details);
						tipView.setTipString(R.string.no_details);
					}
				}
			}
			@Override
			public void onFailure(int errorcode, String message) {
				// A failure only stops the spinner and clears the guard; the list and the
				// load-more state stay as they were and no message is shown.
				refreshLayout.setRefreshing(false);
				isLoading = false;
			}
		});
		GCBaseHttpRequest.startWithModel(model);

	}

	/**
	 * Lets the layout treat the list as scrollable up while its first item is not fully visible.
	 */
	public void setSwipeRefreshLayout(SwipeRefreshLayout layout) {
		// The cast relies on the LinearLayoutManager set in initView; with an empty list no item
		// is completely visible, the position is -1, and the result is true.
		layout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
			@Override
			public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
				if (recyclerView == null) {
					return false;
				}
				int firstVisibleItemPosition = 0;
				firstVisibleItemPosition =
						((LinearLayoutManager) recyclerView.getLayoutManager())
								.findFirstCompletelyVisibleItemPosition();
				return firstVisibleItemPosition != 0;
			}
		});
	}

	private GCOrderListAdapter.RequestDetailInterface requestDetailInterface = new GCOrderListAdapter.RequestDetailInterface() {
		@Override
		public void requestOrderDetail(Long orderId) {
			GCOrderDetailRequestModel model = new GCOrderDetailRequestModel(orderId, 0);
			model.setRequestListener(new GCHttpRequestListener() {
				@Override
				public void onSuccess(GCBaseBean baseBean) {
					super.onSuccess(baseBean);
					// The detail screen gets the freshly fetched order rather than the list row's
					// bean.
					GCOrderBean orderBean = (GCOrderBean) baseBean;
					GCOrderDetailActivity.launch(GCOrderListActivity.this,orderBean);
					hideLoadingView();
				}

				@Override
				public void onFailure(int errorcode, String message) {
					super.onFailure(errorcode, message);
					hideLoadingView();
					ToastUtil.showToastGravity(message);
				}
			});
			showProgressLoadingView(getString(R.string.loading));
			// The loading view shown here is hidden in both callbacks, and the group key ties the
			// request to this activity.
			GCBaseHttpRequest.startWithModelAndGroupKey(model, String.valueOf(hashCode()));
		}
	};
}
