/*
 * Binds ride orders (GCOrderBean) into rows showing start time, distance in kilometres and
 * duration in minutes, and passes a row tap on to RequestDetailInterface with the order id. The
 * click listener is attached once per holder when it is created. The listener reads the row
 * position from the tag that onBindDataViewHolder stores on the row layout, so a row must be bound
 * before a tap on it can resolve. Item lookup comes from GCWrapperAdapter.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCWrapperAdapter;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.Utils2Date;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class GCOrderListAdapter extends GCWrapperAdapter<GCOrderBean, GCOrderListAdapter.OrderItemViewHolder> {
    public static final int pageSize = 20;

    private RequestDetailInterface requestDetailInterface;

    public GCOrderListAdapter(RequestDetailInterface requestDetailInterface) {
        this.requestDetailInterface = requestDetailInterface;
    }

    @Override
    protected OrderItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journey, parent, false);
        OrderItemViewHolder holder = new OrderItemViewHolder(view);
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from the tag set during binding, so it stays correct after
                // the holder is recycled.
                int position = (Integer) view.getTag();
                // instanceof is false for a null item, so a null entry does nothing on tap.
                if (getItem(position) instanceof GCOrderBean){
                    requestDetailInterface.requestOrderDetail(getItem(position).getId());
                }
            }
        });
        return holder;
    }

    @Override
    protected void onBindDataViewHolder(OrderItemViewHolder holder, int position) {
        GCOrderBean bean = getItem(position);
        // Needed by the click listener to find the order for this row.
        holder.linearLayout.setTag(position);
        holder.timeTv.setText(Utils2Date.getSGDateStr(bean.getBeginTime()));

        //米转换为千米，保留一位小数，单位转换 m->km
        double tmpDistance = ((double)bean.getDistance()/1000);
        //设置保留一位小数，并且向上取整，如果向下取整，需要使用setRoundingMode(RoundingMode.DOWN)
        NumberFormat nf = NumberFormat.getNumberInstance();
        // The default number format shows no trailing zeros, so 2000 m gives "2".
        nf.setMaximumFractionDigits(1);      //设置保留一位小数
        // Example: 1234 m is 1.234 km, which rounds up to "1.3"; 1201 m also gives "1.3".
        nf.setRoundingMode(RoundingMode.UP); //设置舍入模式，向上取整
        holder.distanceTv.setText(String.format(GCApplication.getInstance().getString(R.string.skm),nf.format(tmpDistance)));

        //秒转换为分钟，不足的分钟按整处理，单位转换 s->min
        int tmpDuration = (int)Math.ceil((double)bean.getUseTime() / 60);
        // Example: 61 s gives ceil(1.0167) = 2 min; 0 s gives 0 min.
        holder.durationTv.setText(String.format(GCApplication.getInstance().getString(R.string.smin),tmpDuration));
    }

    /**
     * Implemented by the screen that owns the list; it gets the id of the tapped order.
     */
    public interface RequestDetailInterface {
        void requestOrderDetail(Long orderId);
    }

    static class OrderItemViewHolder extends ViewHolder {
        TextView timeTv;
        TextView distanceTv;
        TextView durationTv;
        LinearLayout linearLayout;

        public OrderItemViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearlayout);
            timeTv = itemView.findViewById(R.id.time_tv);
            durationTv = itemView.findViewById(R.id.duration_tv);
            distanceTv = itemView.findViewById(R.id.distance_tv);

            // Each view is checked because the layout may lack that id, in which case findViewById
            // returns null.
            if (timeTv != null) {
                timeTv.setTypeface(FontUtil.getSanomatSansRegular());
            }

            if (durationTv != null) {
                durationTv.setTypeface(FontUtil.getSanomatSansRegular());
            }

            if (distanceTv != null) {
                distanceTv.setTypeface(FontUtil.getSanomatSansRegular());
            }

        }
    }
}
