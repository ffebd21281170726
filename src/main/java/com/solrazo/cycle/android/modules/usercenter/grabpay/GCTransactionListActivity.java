/*
 * Shows the user's transactions as a paged list with pull-to-refresh and load-more. fetchData
 * takes a time cursor: 0 asks for the first page and replaces the list, and any other value
 * appends the next page. The response supplies the next cursor in mLastTime, and isLoading stops
 * overlapping requests. When no rows are left, the adapter shows a tip view whose image and text
 * are set after a fetch.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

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
import com.solrazo.cycle.android.bean.GCTransactionListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.requestmodel.GCTransactionListRequestModel;

public class GCTransactionListActivity extends GCBaseActivity {

    static public void launch(Context context) {
        context.startActivity(new Intent(context, GCTransactionListActivity.class));
    }

    private TipView tipView;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CollapsingToolbarLayout ctl_title;

    private GCTransactionListAdapter mListAdapter;
    /**
     * Paging cursor taken from the last response; 0 means start from the first page.
     */
    private double mLastTime = 0;
    /**
     * Cleared on both success and failure, so a failed request does not block later fetches.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);
        initViews();
        setListeners();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Built in code rather than from the layout and given to the adapter as its empty view; it
        // stays blank until a fetch finds no rows.
        tipView = new TipView(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Pad the end of the toolbar by the navigation inset.
        int px = toolbar.getContentInsetStartWithNavigation();
        toolbar.setPadding(0, 0, px, 0);

        ctl_title = findViewById(R.id.ctl_title);
        ctl_title.setCollapsedTitleTypeface(FontUtil.getSanomatSansMedium());
        ctl_title.setExpandedTitleTypeface(FontUtil.getSanomatSansMedium());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mListAdapter = new GCTransactionListAdapter();
        mListAdapter.setEmptyView(tipView);
        recyclerView.setAdapter(mListAdapter);
    }

    private void setListeners() {
        // Load-more continues from the stored cursor, while a refresh resets it to 0 so the list
        // is replaced.
        mListAdapter.setLoadingMoreListener(() -> fetchData(mLastTime));
        refreshLayout.setOnRefreshListener(() -> {
            mLastTime = 0;
            fetchData(mLastTime);
        });

        // The first load shows the refresh spinner, which either callback turns off.
        refreshLayout.setRefreshing(true);
        fetchData(mLastTime);
    }

    private void fetchData(double lastTime) {
        // A refresh or load-more that arrives during a request is dropped rather than queued.
        if (isLoading) {
            return;
        }

        isLoading = true;
        GCTransactionListRequestModel model = new GCTransactionListRequestModel(lastTime);

        model.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccess(GCBaseBean response) {
                refreshLayout.setRefreshing(false);
                isLoading = false;
                if (response != null) {
                    GCTransactionListBean listBean = (GCTransactionListBean) response;
                    // Tests the lastTime argument of this call, not mLastTime, so a reply is
                    // handled by the kind of request that produced it.
                    if (lastTime == 0) {
                        mListAdapter.resetLoading();
                        mListAdapter.resetData(listBean.getTransactionList());
                    } else {
                        mListAdapter.addData(listBean.getTransactionList());
                    }

                    // A short page ends paging. With pageSize 20, a reply of 7 rows calls
                    // loadingComplete, while exactly 20 rows calls loadingMoreComplete so another
                    // page can be requested.
                    if (listBean.getTransactionList() == null ||
                            listBean.getTransactionList().size() == 0 ||
                            listBean.getTransactionList().size() < GCTransactionListAdapter.pageSize) {
                        mListAdapter.loadingComplete();
                    } else {
                        mListAdapter.loadingMoreComplete();
                    }

                    mLastTime = listBean.getLastTime();
                }

                // Runs even for a null response, so an empty list still gets its tip image and
                // text.
                if (mListAdapter.isEmpty()) {
                    tipView.setImage(R.drawable.icon_no_details);
                    tipView.setTipString(R.string.no_details);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });

        GCBaseHttpRequest.startWithModelAndGroupKey(model, hashCode() + "");
    }
}
