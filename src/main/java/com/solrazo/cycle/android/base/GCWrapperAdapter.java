/*
 * RecyclerView adapter base that wraps a subclass's data rows with two extra rows: a full-size
 * empty view shown when there is no data, and a loading footer shown after the data until
 * loadingComplete is called. Scrolling the footer into view fires the load-more listener once,
 * deferred while a parent SwipeRefreshLayout is refreshing, and loadingMoreComplete re-arms it.
 * Subclasses supply data holders and binding through the two abstract methods.
 */
package com.solrazo.cycle.android.base;

import android.support.annotation.IdRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.solrazo.cycle.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class GCWrapperAdapter<T, VH extends GCWrapperAdapter.ViewHolder> extends RecyclerView.Adapter<GCWrapperAdapter.ViewHolder> {

    public interface LoadingMoreListener {
        void onLoadingMore();
    }

    private static String TAG = "GCWrapperAdapter";

    /**
     * Both reserved types sit at the top of the int range, so getDataViewType must not return
     * them.
     */
    private static final int TYPE_EMPTY_VIEW = Integer.MAX_VALUE;

    private static final int TYPE_LOADING_VIEW = Integer.MAX_VALUE - 1;

    private ArrayList<T> mData;

    private View mEmptyView;

    private boolean isLoadingComplete = false;
    /**
     * True from the moment the footer triggers a load until loadingMoreComplete; it blocks
     * repeated triggers while scrolling.
     */
    private boolean isLoadingMore = false;
    private LoadingMoreListener mLoadingMoreListener;

    public GCWrapperAdapter() {
        super();
        mData = new ArrayList<>();
    }

    public void addData(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears before adding, so a null list leaves the adapter empty.
     */
    public void resetData(List<T> data) {
        mData.clear();
        addData(data);
    }

    @Override
    public int getItemCount() {
        // Example: 3 items with loading not complete give 4 rows (positions 0-2 are data, 3 is the
        // footer); 0 items with an empty view give 1 row; 0 items without one give 0.
        return getDataCount() + getEmptyViewCount() + getLoadingViewCount();
    }

    public T getItem(int position) {
        // Out-of-range positions, including the footer position, log and return null instead of
        // throwing.
        if (position < 0 || position >= mData.size()) {
            Log.e(TAG, "IndexOutOfBounds mData size = " + mData.size() + " getItem position = " + position);
            return null;
        }
        return mData.get(position);
    }

    private int getDataCount() {
        return mData == null ? 0 : mData.size();
    }

    public boolean isEmpty(){
        return getDataCount() == 0;
    }

    private int getEmptyViewCount() {
        if (getDataCount() == 0 && mEmptyView != null) {
            return 1;
        }
        return 0;
    }

    private int getLoadingViewCount() {
        // The footer needs at least one data row, so an empty list never shows it or triggers
        // loading.
        if (getDataCount() > 0 && !isLoadingComplete) {
            return 1;
        }
        return 0;
    }

    public void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    public void loadingMoreComplete() {
        isLoadingMore = false;
        notifyDataSetChanged();
    }

    public void loadingComplete() {
        this.isLoadingComplete = true;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the footer returns on the next addData or resetData, which both notify.
     */
    public void resetLoading() {
        this.isLoadingComplete = false;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty row exists only when data is empty, so whenever data exists its rows start at
        // position 0 and match list indices.
        if(position < getEmptyViewCount()) {
            return TYPE_EMPTY_VIEW;
        }
        else if(position < getDataCount() + getEmptyViewCount()) {
            return getDataViewType(position);
        }
        else {
            return TYPE_LOADING_VIEW;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder holder;
        switch (viewType) {
            case TYPE_LOADING_VIEW:
                View loadingView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
                holder = new ViewHolder(loadingView);
                break;
            case TYPE_EMPTY_VIEW:
                RecyclerView.LayoutParams emptyViewParams = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The single empty view instance is reused as the holder and stretched to fill the
                // list.
                mEmptyView.setLayoutParams(emptyViewParams);
                holder = new ViewHolder((mEmptyView));
                break;
            default:
                holder = onCreateDataViewHolder(viewGroup, viewType);
        }
        return holder;
    }

    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Empty and footer rows get no binding; data rows are cast to VH and receive the adapter
        // position, which equals the list index.
        if (position >= getEmptyViewCount() && position < getDataCount() + getEmptyViewCount()) {
            onBindDataViewHolder((VH)viewHolder, position);
        }
    }

    protected abstract void onBindDataViewHolder(VH viewHolder, int position);

    protected abstract VH onCreateDataViewHolder(ViewGroup viewGroup, int viewType);

    public void setLoadingMoreListener(LoadingMoreListener listener){
        mLoadingMoreListener = listener;
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isLoadingMore) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // Only a LinearLayoutManager is checked; other layout managers never trigger
                    // loading.
                    if (getItemViewType(lastPosition) == TYPE_LOADING_VIEW) {
                        isLoadingMore = true;
                        if (mLoadingMoreListener != null) {
                            ViewParent viewParent = recyclerView.getParent();
                            if (viewParent instanceof SwipeRefreshLayout) {
                                loadMoreAfterRefresh((SwipeRefreshLayout) viewParent);
                            } else {
                                mLoadingMoreListener.onLoadingMore();
                            }
                        }
                    }
                }
            }
        });
    }

    // Waits until the pull-to-refresh finishes before asking for more data
    private void loadMoreAfterRefresh(final SwipeRefreshLayout swipeRefreshLayout) {
        // Example: a refresh that ends at 1 second is seen at 600 ms still running, is seen
        // finished at 1200 ms, and the listener then fires at about 1800 ms.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.postDelayed(() -> loadMoreAfterRefresh(swipeRefreshLayout), 600);
        } else {
            swipeRefreshLayout.postDelayed(() -> mLoadingMoreListener.onLoadingMore(), 600);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The generic return lets callers assign the found view without a cast.
         */
        protected <V extends View> V findViewById(@IdRes int viewId) {
            return itemView.findViewById(viewId);
        }
    }
}
