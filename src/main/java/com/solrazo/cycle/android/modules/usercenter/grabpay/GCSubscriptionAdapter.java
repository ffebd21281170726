/*
 * Shows a list of membership plans as rows with a price, a duration and a description, and lets
 * the user pick one. The adapter keeps the caller's list itself, not a copy, and stores each
 * plan's selected flag on that plan object. Clicking a row sends that plan's id to the listener,
 * then marks only that row as selected and redraws the list. setNullSelected clears every
 * selection, for example before the list is shown again.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.bean.GCMembershipBean;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;

import java.util.List;

@Deprecated
public class GCSubscriptionAdapter extends BaseAdapter {
    private Context mContext;
    private List<GCMembershipBean> datas;
    /**
     * Gets the id of the clicked plan; the constructor does not check it for null, so a click
     * would fail if none was given.
     */
    private SelectedMemIdInterface memIdInterface;

    public GCSubscriptionAdapter(Context context,List<GCMembershipBean> datas,SelectedMemIdInterface selectedMemIdInterface) {
        this.mContext = context;
        this.datas = datas;
        this.memIdInterface = selectedMemIdInterface;
        notifyDataSetChanged();
    }

    /**
     * Sets every plan's flag to false and redraws, so no row stays highlighted.
     */
    public void setNullSelected() {
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; recycled rows reuse the views
        // cached in the holder tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(GCApplication.getInstance()).inflate(R.layout.item_subscription,null);
            holder = new ViewHolder();
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            holder.feeTv = (TextView) convertView.findViewById(R.id.fee_tv);
            holder.feeTv.setTypeface(FontUtil.getSanomatSansRegular());
            holder.durationTv = (TextView) convertView.findViewById(R.id.duration_tv);
            holder.durationTv.setTypeface(FontUtil.getSanomatSansRegular());
            holder.salesPromotionTv = (TextView) convertView.findViewById(R.id.sales_promotion_tv);
            holder.salesPromotionTv.setTypeface(FontUtil.getSanomatSansRegular());
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // the row's position is read back in the click listener
        holder.contentLayout.setTag(position);
        GCMembershipBean itemData = datas.get(position);
        // Joins the currency and the price with no space between them, so currency "S$" and price
        // 12 give "S$12".
        holder.feeTv.setText(itemData.getCurrency() + itemData.getPrice());
        holder.durationTv.setText(String.format(mContext.getString(R.string.duration_days),itemData.getDuration()));
        holder.salesPromotionTv.setText(itemData.getDes());
        // Each bind has to set one of the two backgrounds, because a recycled view may still show
        // the last row's state.
        if (itemData.isSelected()) {
            holder.feeTv.setBackgroundResource(R.drawable.shape_selected_subscription_item);
        } else {
            holder.feeTv.setBackgroundResource(R.drawable.shape_normal_subscription_item);
        }
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int)v.getTag();
                // The listener gets the id before the flags change; filterDatas then leaves
                // exactly one plan selected.
                memIdInterface.selectedMemId(datas.get(index).getId());
                filterDatas(index);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * With three plans and index 1, the flags become false, true, false.
     */
    private void filterDatas(int index) {
        for (int i = 0; i < datas.size(); i++) {
            if (i != index) {
                datas.get(i).setSelected(false);
            }else {
                datas.get(i).setSelected(true);
            }
        }
    }

    private class ViewHolder {
        TextView feeTv,durationTv,salesPromotionTv;
        LinearLayout contentLayout;
    }

    public interface SelectedMemIdInterface {
        void selectedMemId(int id);
    }
}
