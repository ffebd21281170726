/*
 * Shows the user's deposit transactions as a paged list, using a lastTime cursor where 0 means the
 * first page. Pull-to-refresh resets the cursor and replaces the data, while the adapter's
 * load-more trigger fetches the next page with the stored cursor. After each page, its size
 * decides whether load-more stays available, and the isLoading flag drops any fetch that would
 * overlap one in flight.
 */
package com.solrazo.cycle.android.modules.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCDepositListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.requestmodel.GCDepositListRequestModel;

public class DepositListAcitivy extends GCBaseActivity {

    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CollapsingToolbarLayout ctl_title;
    private TipView tipView;
    private DepositListAdapter mListAdapter;
    /**
     * Cursor taken from the last response and sent with the next load-more; 0 asks for the first
     * page.
     */
    private double mLastTime = 0;
    /**
     * True while a request is in flight; fetchData returns early while it is set.
     */
    private boolean isLoading = false;

    public static void launch(Context context) {
        Intent intent = new Intent(context, DepositListAcitivy.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_list);
        initViews();
        setListeners();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Used as the adapter's empty view; its image and text are set only after a fetch ends
        // with no items.
        tipView = new TipView(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The right padding equals the navigation start inset, which balances the toolbar's
        // content on both sides.
        int rightPadding = toolbar.getContentInsetStartWithNavigation();
        toolbar.setPadding(0, 0, rightPadding, 0);

        ctl_title = findViewById(R.id.ctl_title);
        ctl_title.setCollapsedTitleTypeface(FontUtil.getSanomatSansMedium());
        ctl_title.setExpandedTitleTypeface(FontUtil.getSanomatSansMedium());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mListAdapter = new DepositListAdapter();
        mListAdapter.setEmptyView(tipView);
        recyclerView.setAdapter(mListAdapter);
    }

    private void setListeners() {
        // Load-more sends whatever cursor the last response stored.
        mListAdapter.setLoadingMoreListener(() -> fetchData(mLastTime));
        // Refresh resets the cursor to 0, so the success handler replaces the data instead of
        // appending to it.
        refreshLayout.setOnRefreshListener(() -> {
            mLastTime = 0;
            fetchData(mLastTime);
        });

        // The first page is loaded with the spinner showing.
        refreshLayout.setRefreshing(true);
        fetchData(0);
    }

    private void fetchData(final double lastTime) {
        // A call made while another is in flight is dropped, and the running request's callback
        // later stops the spinner.
        if (isLoading) {
            return;
        }
        isLoading = true;

        GCDepositListRequestModel requestModel = new GCDepositListRequestModel(lastTime);
        requestModel.setRequestListener(new GCHttpRequestListener() {

            @Override
            public void onSuccess(GCBaseBean responseObject) {
                refreshLayout.setRefreshing(false);
                isLoading = false;
                if (responseObject != null) {
                    GCDepositListBean response = (GCDepositListBean) responseObject;

                    // Tests the lastTime captured for this request rather than the field, which a
                    // later refresh may have changed.
                    if (lastTime == 0) {
                        mListAdapter.resetLoading();
                        mListAdapter.resetData(response.getTransactionList());

                    } else {
                        mListAdapter.addData(response.getTransactionList());
                    }

                    // A full page of at least pageSize (20) items keeps load-more available; a
                    // shorter page ends paging. For example, 20 items means more may follow, while
                    // 7 means the end.
                    if (response.getTransactionList() != null && response.getTransactionList().size() != 0
                            && response.getTransactionList().size() >= DepositListAdapter.pageSize) {
                        mListAdapter.loadingMoreComplete();
                    } else {
                        mListAdapter.loadingComplete();
                    }

                    // Advances the cursor for the next load-more.
                    mLastTime = response.getLastTime();
                }

                // Also runs when the response is null, so a failed first page still shows the
                // empty state.
                if (mListAdapter.isEmpty()) {
                    tipView.setImage(R.drawable.icon_no_details);
                    tipView.setTipString(R.string.no_details);
                }
            }

            @Override
            public void onFailure(int reqCode, String errMsg) {
                // On failure the cursor is left unchanged, so the next load-more asks for the same
                // page again.
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
        // Requests are grouped under this activity instance's hash code.
        GCBaseHttpRequest.startWithModelAndGroupKey(requestModel, hashCode()+"");
    }




}
