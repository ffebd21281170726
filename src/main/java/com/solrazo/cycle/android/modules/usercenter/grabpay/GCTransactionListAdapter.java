/*
 * Binds transaction records to rows showing the price with its currency, the formatted time, and
 * the name. Loading, paging and the empty view come from GCWrapperAdapter. pageSize is the page
 * length that GCTransactionListActivity compares each reply against to decide whether more pages
 * exist.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCWrapperAdapter;
import com.solrazo.cycle.android.bean.GCTransactionBean;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.Utils2Date;

public class GCTransactionListAdapter extends GCWrapperAdapter<GCTransactionBean, GCTransactionListAdapter.TransactionItemViewHolder> {

    /**
     * A reply shorter than this is taken as the last page.
     */
    public static final int pageSize = 20;

    @Override
    protected TransactionItemViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_transaction, viewGroup, false);
        return new TransactionItemViewHolder(view);
    }

    @Override
    protected void onBindDataViewHolder(final TransactionItemViewHolder holder, int position) {
        GCTransactionBean bean = getItem(position);

        // Joins currency and price with one space, e.g. currency "ABC" and price "5.00" give "ABC
        // 5.00".
        holder.tv_price.setText(String.format("%s %s", bean.getCurrency(), bean.getPrice()));
        holder.tv_time.setText(Utils2Date.getSGDateStr(bean.getTime()));
        holder.tv_name.setText(bean.getName());
    }

    /**
     * Fonts are applied once when the holder is created, not on every bind.
     */
    static class TransactionItemViewHolder extends GCWrapperAdapter.ViewHolder {
        TextView tv_price;
        TextView tv_time;
        TextView tv_name;

        public TransactionItemViewHolder(View itemView) {
            super(itemView);
            tv_price = findViewById(R.id.tv_price);
            tv_time = findViewById(R.id.tv_time);
            tv_name = findViewById(R.id.tv_name);

            tv_price.setTypeface(FontUtil.getSanomatSansRegular());
            tv_time.setTypeface(FontUtil.getSanomatSansLight());
            tv_name.setTypeface(FontUtil.getSanomatSansRegular());
        }
    }
}
