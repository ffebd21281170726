/*
 * Supplies rows for a list, each pairing an icon resource with a label taken from two parallel
 * arrays at the same index, and inflates or reuses a row view to show them in a medium typeface.
 */
package com.solrazo.cycle.android.modules.main.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;

public class GCUserCenterAdapter extends BaseAdapter {
    private Activity mActivity;

    private int[] mIconList;

    private String[] mList;

    public GCUserCenterAdapter(Activity activity, int[] iconList, String[] list) {
        mActivity = activity;
        mIconList = iconList;
        mList = list;
    }

    @Override
    public int getCount() {
        // The row count comes from the label array alone, so the icon array must be at least as
        // long, or getView fails on the missing index.
        return mList.length;
    }

    @Override
    public Object getItem(int i) {
        return mList[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.item_user_center, null);
        }

        ImageView image = view.findViewById(R.id.iv_icon);
        image.setImageResource(mIconList[i]);

        TextView text = view.findViewById(R.id.tv_text);
        text.setText(mList[i]);
        text.setTypeface(FontUtil.getSanomatSansMedium());

        return view;
    }
}
