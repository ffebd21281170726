/*
 * Shows text tags in a RecyclerView that the user can toggle on and off, and collects the ids of
 * the checked tags. addData appends row texts. Each bind sets the row text and a click listener
 * that flips that position's state in mSelectedPositions and repaints the row. Repainting also
 * keeps mTagId in step by looking the row text up in the rating-tag config and adding or removing
 * the matching id. getTags joins mTagId with commas, and setItemClickable and setItemsSelected set
 * flags that every later bind reads.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsManager;

import java.util.ArrayList;
import java.util.List;

public class GCOrderDetailDesAdapter extends RecyclerView.Adapter{
    /**
     * Row texts, indexed by adapter position; entries are only ever appended.
     */
    private ArrayList<String> mData = new ArrayList();
    /**
     * Ids of checked tags, each held at most once, in the order they were checked; only
     * setItemCheckedBackground changes it.
     */
    private ArrayList<String> mTagId = new ArrayList<>();
    /**
     * Check state per adapter position; a position never set reads as false.
     */
    private SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
    private Context mContext;
    /**
     * Reused buffer for getTags, emptied at the start of each call.
     */
    private StringBuilder tagBuilder = new StringBuilder();
    private boolean itemClickable = true;
    private boolean itemSelected = false;

    public GCOrderDetailDesAdapter(Context context){
        mContext = context;
    }

    /**
     * A null list adds nothing, but the adapter is still refreshed.
     */
    public void addData(List list){
        if (list != null){
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_order_detail_item_des,null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.tv_content.setText(mData.get(position));
        // The listener toggles the position captured at bind time, then repaints the same view,
        // which also updates mTagId.
        itemHolder.tv_content.setOnClickListener(view -> {
            if (itemClickable) {
                if (isItemChecked(position)) {
                    setItemChecked(position, false);
                } else {
                    setItemChecked(position, true);
                }
                setItemCheckedBackground(itemHolder.tv_content, position);
            }
        });
        // Painting on every bind makes a recycled view show the state of its new position rather
        // than the old one.
        setItemCheckedBackground(itemHolder.tv_content, position);
    }

    @Override
    public int getItemCount() {
        return mData == null?0:mData.size();
    }

    private void setItemChecked(int position, boolean isChecked) {
        mSelectedPositions.put(position, isChecked);
    }

    private boolean isItemChecked(int position) {
        // SparseBooleanArray.get returns false for a key it does not hold, so unseen positions
        // count as unchecked.
        return mSelectedPositions.get(position);
    }

    /**
     * Example: mTagId ["3", "7"] gives "3,7"; an empty list gives "".
     */
    public String getTags(){
        tagBuilder.delete(0,tagBuilder.length());
        for (String tag: mTagId){
            tagBuilder.append(tag);
            // Adds a comma after every id but the last; indexOf finds the right index because
            // mTagId never holds duplicates.
            if (mTagId.indexOf(tag) != mTagId.size()-1){
                tagBuilder.append(",");
            }
        }
        return tagBuilder.toString();
    }

    private void setItemCheckedBackground(TextView content, int position){
        // While itemSelected is true, every row is painted as checked and the method returns
        // before the config lookup, so mTagId is left unchanged.
        if (itemSelected){
            content.setBackgroundColor(Color.parseColor("#3300b140"));
            content.setTextColor(Color.parseColor("#434343"));
            return;
        }
        if (isItemChecked(position)){
            content.setBackgroundColor(Color.parseColor("#3300b140"));
            content.setTextColor(Color.parseColor("#434343"));
        }else {
            content.setBackgroundColor(Color.parseColor("#12000000"));
            content.setTextColor(Color.parseColor("#36000000"));
        }
        // The config is ";"-separated entries of the form "id|text". An entry matches when its
        // text equals this row's text. Every entry must contain "|", or idAndText[1] throws.
        String ratingTags = GCGeneralConfigsManager.getInstance().getRatingTags();
        String[] entries = ratingTags.split(";");
        String[] idAndText = null;
        for (String entry: entries){
            idAndText = entry.split("\\|");
            // Example: entry "5|Bike" on a row reading "Bike" adds "5" when the row is checked and
            // removes it when unchecked. If several entries share the same text, each of their ids
            // is handled.
            if (mData.get(position).equals(idAndText[1])){
                if (isItemChecked(position)){
                    if (!mTagId.contains(idAndText[0])){
                        mTagId.add(idAndText[0]);
                    }
                }else {
                    if (mTagId.contains(idAndText[0])){
                        mTagId.remove(idAndText[0]);
                    }
                }
            }
        }
    }

    /**
     * When false, taps no longer change any check state; the refresh applies it to visible rows.
     */
    public void setItemClickable(boolean itemClickable){
        this.itemClickable = itemClickable;
        notifyDataSetChanged();
    }
    /**
     * Refreshes so that every bound row is repainted with the all-checked colours.
     */
    public void setItemsSelected(boolean itemSelected){
        this.itemSelected = itemSelected;
        notifyDataSetChanged();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_content;

        ItemViewHolder(View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
