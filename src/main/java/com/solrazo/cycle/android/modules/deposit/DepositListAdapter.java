/*
 * Binds deposit transaction beans into item_deposit rows for the wrapper adapter. The wrapper
 * supplies the item storage through getItem, and this subclass only creates and fills the data
 * rows. Each row shows the currency with the price, a formatted time and the transaction name.
 */
package com.solrazo.cycle.android.modules.deposit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCWrapperAdapter;
import com.solrazo.cycle.android.bean.GCDepositBean;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.Utils2Date;

public class DepositListAdapter extends GCWrapperAdapter<GCDepositBean,DepositListAdapter.DepositItemViewHolder> {

    /**
     * The list activity compares each page's size with this to decide whether more pages may
     * exist.
     */
    public static final int pageSize = 20;

    @Override
    protected DepositItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, so the RecyclerView attaches it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deposit,parent,false);
        return new DepositItemViewHolder(itemView);
    }

    @Override
    protected void onBindDataViewHolder(DepositItemViewHolder holder, int position) {
        GCDepositBean item = getItem(position);
        // Currency and price are joined with a single space.
        holder.tv_price.setText(String.format("%s %s",item.getCurrency(),item.getPrice()));
        holder.tv_time.setText(Utils2Date.getSGDateStr(item.getTime()));
        holder.tv_action.setText(item.getName());
    }

    /**
     * Extends the wrapper's ViewHolder, which provides the findViewById used below.
     */
    static class DepositItemViewHolder extends ViewHolder{
        TextView tv_price;
        TextView tv_time;
        TextView tv_action;

        public DepositItemViewHolder(View itemView) {
            super(itemView);
            tv_price = findViewById(R.id.tv_price);
            tv_time = findViewById(R.id.tv_time);
            tv_action = findViewById(R.id.tv_action);

            // Fonts are set once when the holder is created, not on each bind.
            tv_price.setTypeface(FontUtil.getSanomatSansRegular());
            tv_time.setTypeface(FontUtil.getSanomatSansLight());
            tv_action.setTypeface(FontUtil.getSanomatSansRegular());
        }
    }
}
