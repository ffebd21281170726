/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each view is added to the container when
 * its page is created and removed when the page is destroyed, while the list keeps every view for
 * reuse.
 */
package com.solrazo.cycle.android.libcommon.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GCBasePagerAdapter extends PagerAdapter {

    protected List<View> mList;

    public GCBasePagerAdapter(List<View> list){
        mList = list;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so it is taken off its previous parent before it is
        // added here.
        if(mList.get(position).getParent() != null){
            ((ViewGroup)mList.get(position).getParent()).removeView(mList.get(position));
        }
        container.addView(mList.get(position));
        return mList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mList.get(position));
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check matches a
        // page to its view.
        return view == object;
    }
}
