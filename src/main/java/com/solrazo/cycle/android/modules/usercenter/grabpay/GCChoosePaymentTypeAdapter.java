/*
 * Lays out the payment-plan list: one row per membership from GCSubscriptionOrDepositInfoBean,
 * then a single deposit row when depositStatus is 0 and pay items exist. The selection is a
 * position plus the matching membership. A null membership means the deposit row is chosen, or
 * nothing is. The hosting activity reads the membership through getCheckedMembership. Bound rows
 * carry their position and bean in view tags, so the two shared click listeners can change the
 * selection and redraw every row with notifyDataSetChanged.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.bean.GCNewMembershipBean;
import com.solrazo.cycle.android.bean.GCPayItemsBean;
import com.solrazo.cycle.android.bean.GCSubscriptionOrDepositInfoBean;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;

import java.util.List;

public class GCChoosePaymentTypeAdapter extends RecyclerView.Adapter<GCChoosePaymentTypeAdapter.PaymentItemViewHolder> {
    private GCSubscriptionOrDepositInfoBean mData;
    /**
     * Null when the deposit row is selected or before any data arrives; the activity then goes
     * down the deposit payment path.
     */
    private GCNewMembershipBean mCheckedMembership;
    /**
     * Starts at 0 by default, which matches the first membership row, or the deposit row when
     * there are no memberships.
     */
    private int mCheckedPosition;
    private final int VIEW_TYPE_SUBSCRIPTION = 1;
    private final int VIEW_TYPE_DEPOSIT = 2;

    /**
     * Null data is ignored and keeps the current list. Otherwise the first row is pre-selected:
     * the first membership if any exist, else the deposit row, which then sits at position 0. When
     * neither exists, the previous selection values are kept.
     */
    public void setData(GCSubscriptionOrDepositInfoBean data) {
        if (data != null) {
            mData = data;
            if (mData.getMemberships() != null && mData.getMemberships().size() > 0) {
                mCheckedPosition = 0;
                mCheckedMembership = mData.getMemberships().get(mCheckedPosition);
            } else if (mData.getDepositStatus() == 0 && mData.getPayItems() != null) {
                mCheckedPosition = 0;
                mCheckedMembership = null;
            }
            notifyDataSetChanged();
        }
    }

    public GCNewMembershipBean getCheckedMembership() {
        return mCheckedMembership;
    }

    @Override
    public PaymentItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PaymentItemViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_SUBSCRIPTION:
                holder = new SubscriptionItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_payment_subsrciption, parent, false));
                holder.itemView.setOnClickListener(mSubscriptionItemClickListener);
                break;

            case VIEW_TYPE_DEPOSIT:
                holder = new DepositViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_payment_deposit, parent, false));
                holder.itemView.setOnClickListener(mDepositClickListener);
                break;

            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentItemViewHolder holder, int position) {
        // The holder class, chosen by getItemViewType, decides which branch binds the row.
        if (holder instanceof SubscriptionItemViewHolder) {
            final SubscriptionItemViewHolder subHolder = (SubscriptionItemViewHolder) holder;
            // Subscription rows come first, so the adapter position indexes the memberships list
            // directly.
            final GCNewMembershipBean bean = mData.getMemberships().get(position);
            // The untagged slot holds the position and the keyed slot holds the bean;
            // mSubscriptionItemClickListener reads both back to update the selection.
            subHolder.itemView.setTag(position);
            subHolder.itemView.setTag(R.id.key_payment_type, bean);
            subHolder.tv_title.setText(TextUtils.isEmpty(bean.getTitle()) ? "" : bean.getTitle());
            subHolder.tv_desc.setText(TextUtils.isEmpty(bean.getDes()) ? "" : bean.getDes());
            // Fills the duration_days format string with the membership's duration.
            subHolder.tv_time.setText(String.format(subHolder.itemView.getContext().getString(R.string.duration_days), bean.getDuration()));
            // Each price line is written only when both the currency and the amount are non-empty,
            // and cleared otherwise, so a recycled holder never keeps the previous row's price.
            if (!TextUtils.isEmpty(bean.getCurrency()) && !TextUtils.isEmpty(bean.getPrimePrice())) {
                subHolder.tv_origin_price.setText(String.format(subHolder.itemView.getContext().getString(R.string.balance), bean.getCurrency(), bean.getPrimePrice()));
                // The original price gets a strike-through to set it against the current price
                // below.
                subHolder.tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                subHolder.tv_origin_price.setText("");
            }
            if (!TextUtils.isEmpty(bean.getCurrency()) && !TextUtils.isEmpty(bean.getPrice())) {
                subHolder.tv_cur_price.setText(String.format(subHolder.itemView.getContext().getString(R.string.balance), bean.getCurrency(), bean.getPrice()));
            } else {
                subHolder.tv_cur_price.setText("");
            }
            Resources resources = subHolder.itemView.getContext().getResources();
            // A selected row gets the filled background with white text; the original price uses a
            // lighter tint so it stays distinct.
            if (position == mCheckedPosition) {
                subHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
                subHolder.tv_title.setTextColor(resources.getColor(R.color.common_white));
                subHolder.tv_desc.setTextColor(resources.getColor(R.color.common_white));
                subHolder.tv_time.setTextColor(resources.getColor(R.color.common_white));
                subHolder.tv_cur_price.setTextColor(resources.getColor(R.color.common_white));
                subHolder.tv_origin_price.setTextColor(resources.getColor(R.color.color_d3fbe2));
            } else {
                subHolder.itemView.setBackgroundResource(R.drawable.bg_no_selected);
                subHolder.tv_title.setTextColor(resources.getColor(R.color.color_333333));
                subHolder.tv_desc.setTextColor(resources.getColor(R.color.color_4f4f4f));
                subHolder.tv_time.setTextColor(resources.getColor(R.color.color_00b140));
                subHolder.tv_cur_price.setTextColor(resources.getColor(R.color.color_00b140));
                subHolder.tv_origin_price.setTextColor(resources.getColor(R.color.color_6c6c6c));
            }
        } else if (holder instanceof DepositViewHolder) {
            final DepositViewHolder depositHolder = (DepositViewHolder) holder;
            depositHolder.itemView.setTag(position);
            // The keyed tag is cleared so this row never carries a stale membership.
            depositHolder.itemView.setTag(R.id.key_payment_type, null);
            depositHolder.tv_title.setText(TextUtils.isEmpty(mData.getDepositTitle()) ? "" : mData.getDepositTitle());
            depositHolder.tv_desc.setText(TextUtils.isEmpty(mData.getDepositDes()) ? "" : mData.getDepositDes());
            // The deposit row is rebuilt on every bind; clearing first stops pay-item lines from
            // piling up when the row is rebound.
            depositHolder.ll_container.removeAllViews();
            List<GCPayItemsBean> beans = mData.getPayItems();
            Context context = depositHolder.itemView.getContext();
            Resources resources = context.getResources();
            // One inflated line per pay item, e.g. two pay items give two name/price lines inside
            // the one deposit row.
            for (int i = 0; i < beans.size(); i++) {
                GCPayItemsBean bean = beans.get(i);
                View v = LayoutInflater.from(context).inflate(R.layout.item_pay_with_deposit, depositHolder.ll_container, false);
                TextView nameTv = v.findViewById(R.id.name_tv);
                nameTv.setTypeface(FontUtil.getSanomatSansMedium());
                nameTv.setText(TextUtils.isEmpty(bean.getName()) ? "" : bean.getName());
                TextView priceTv = v.findViewById(R.id.price_tv);
                priceTv.setTypeface(FontUtil.getSanomatSansMedium());
                // Missing currency or price leaves the line's text as inflated; this is safe to
                // skip because each line is freshly inflated on every bind.
                if (!TextUtils.isEmpty(bean.getCurrency()) && !TextUtils.isEmpty(bean.getPrice())) {
                    priceTv.setText(String.format(context.getString(R.string.balance), bean.getCurrency(), bean.getPrice()));
                }
                TextView primePriceTv = v.findViewById(R.id.prime_price_tv);
                primePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                primePriceTv.setTypeface(FontUtil.getSanomatSansLight());
                if (!TextUtils.isEmpty(bean.getCurrency()) && !TextUtils.isEmpty(bean.getPrimePrice())) {
                    primePriceTv.setText(String.format(context.getString(R.string.balance), bean.getCurrency(), bean.getPrimePrice()));
                }
                depositHolder.ll_container.addView(v);
                // Each pay-item line follows the selection state of the whole deposit row, since
                // the row is selected or not as a unit.
                if (position == mCheckedPosition) {
                    nameTv.setTextColor(resources.getColor(R.color.common_white));
                    priceTv.setTextColor(resources.getColor(R.color.common_white));
                    primePriceTv.setTextColor(resources.getColor(R.color.color_d3fbe2));
                } else {
                    nameTv.setTextColor(resources.getColor(R.color.color_00b140));
                    priceTv.setTextColor(resources.getColor(R.color.color_00b140));
                    primePriceTv.setTextColor(resources.getColor(R.color.color_4f4f4f));
                }
            }
            if (position == mCheckedPosition) {
                depositHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
                depositHolder.tv_title.setTextColor(resources.getColor(R.color.common_white));
                depositHolder.tv_desc.setTextColor(resources.getColor(R.color.common_white));
            } else {
                depositHolder.itemView.setBackgroundResource(R.drawable.bg_no_selected);
                depositHolder.tv_title.setTextColor(resources.getColor(R.color.color_333333));
                depositHolder.tv_desc.setTextColor(resources.getColor(R.color.color_4f4f4f));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mData != null) {
            if (mData.getMemberships() != null && position < mData.getMemberships().size()) {
                return VIEW_TYPE_SUBSCRIPTION;
            }

            if (mData.getDepositStatus() == 0 && mData.getPayItems() != null && position == getItemCount() - 1) {
                return VIEW_TYPE_DEPOSIT;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        }
        int size = 0;
        size += mData.getMemberships() == null ? 0 : mData.getMemberships().size();
        size += (mData.getDepositStatus() == 0 && mData.getPayItems() != null) ? 1 : 0;
        return size;
    }

    /**
     * Holds the title and description views that both row layouts share.
     */
    static class PaymentItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_desc;

        public PaymentItemViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_desc);
        }
    }

    static class SubscriptionItemViewHolder extends PaymentItemViewHolder {
        TextView tv_time;
        TextView tv_origin_price;
        TextView tv_cur_price;

        public SubscriptionItemViewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_origin_price = itemView.findViewById(R.id.tv_origin_price);
            tv_cur_price = itemView.findViewById(R.id.tv_cur_price);
        }
    }

    /**
     * ll_container receives one inflated line per pay item during binding.
     */
    static class DepositViewHolder extends PaymentItemViewHolder {
        LinearLayout ll_container;

        public DepositViewHolder(View itemView) {
            super(itemView);
            ll_container = itemView.findViewById(R.id.ll_container);
        }
    }

    /**
     * The position tag set during binding is unboxed here. Every row is rebound so the old and new
     * selections both redraw.
     */
    private View.OnClickListener mSubscriptionItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            mCheckedPosition = position;
            mCheckedMembership = (GCNewMembershipBean) view.getTag(R.id.key_payment_type);
            notifyDataSetChanged();
        }
    };

    /**
     * Selecting the deposit row clears the membership, which is how the activity knows to start
     * the deposit payment flow.
     */
    private View.OnClickListener mDepositClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            mCheckedPosition = position;
            mCheckedMembership = null;
            notifyDataSetChanged();
        }
    };

}
