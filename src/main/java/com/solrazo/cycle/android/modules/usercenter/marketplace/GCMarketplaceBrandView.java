/*
 * Shows one marketplace brand as a card: a title row with a brand icon and price text, a brand
 * description, and a ViewPager of image-and-caption pages with left and right arrow buttons.
 * onFinishInflate must run before setData, which picks the icon, texts and pages from the bean's
 * id and state. Only state 1 shows the price, attaches the pager and makes the title clickable.
 * Page changes update currentPagerIndex, which the arrow clicks read to step one page at a time.
 * Title taps are forwarded to an OnTitleClickListener with this whole card as the view.
 */
package com.solrazo.cycle.android.modules.usercenter.marketplace;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.bean.GCBrandBean;
import com.solrazo.cycle.android.bean.GCBrandViewPagerBean;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class GCMarketplaceBrandView extends LinearLayout implements View.OnClickListener {
    private RelativeLayout titleView;
    private ImageView brandIv;
    private TextView priceDesTv;
    private TextView brandDesTv;
    private ViewPager viewPager;
    private ImageView leftIv;
    private ImageView rightIv;
    private OnTitleClickListener mOnTitleClickListener;
    /**
     * Index of the page now shown. It is written only by onPageSelected and read by the arrow
     * clicks to pick the neighbouring page; it starts at 0 to match setCurrentItem(0) in setData.
     */
    private int currentPagerIndex = 0;
    /**
     * Pages built by setData for the two brand ids that have pages; it stays null for the others,
     * which is why setData checks it for null. The arrow handlers and
     * setLeftAndRightImageBackground are reached only after arrows are wired or an adapter is
     * attached, so the list is non-null there.
     */
    private List<GCBrandViewPagerBean> mPagerBeans;
    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the selected page and redraws the arrows' enabled or disabled icons to match.
            currentPagerIndex = position;
            setLeftAndRightImageBackground(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The view passed to onClick is the whole card, not the title row, so the receiver can compare
     * it with its own card references.
     */
    public interface OnTitleClickListener {
        void onClick(View view);
    }

    public GCMarketplaceBrandView(Context context) {
        super(context);
    }

    public GCMarketplaceBrandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GCMarketplaceBrandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GCMarketplaceBrandView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks up the children once the XML has been inflated. Every later method uses these
        // fields, so calling setData before this runs would hit null views.
        titleView = (RelativeLayout) findViewById(R.id.title_layout);
        brandIv = (ImageView) findViewById(R.id.brand_icon_iv);
        priceDesTv = (TextView) findViewById(R.id.price_des_tv);
        priceDesTv.setTypeface(FontUtil.getSanomatSansRegular());
        brandDesTv = (TextView) findViewById(R.id.brand_des_tv);
        brandDesTv.setTypeface(FontUtil.getSanomatSansRegular());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        leftIv = (ImageView) findViewById(R.id.go_left_iv);
        rightIv = (ImageView) findViewById(R.id.go_right_iv);
    }

    public void setData(GCBrandBean bean) {
        // Chooses the icon, description and pages by brand id. Belvara with state 1 gets its icon,
        // its description and four pages; with any other state it keeps the layout's icon but
        // still builds the four pages. Popscoot and gbike build no pages and only swap in the "no"
        // icon when state is not 1.
        switch (bean.getId()) {
            case GCMarketPlaceActivity.DISPLAY_ID_BELVARA:
                if (bean.getState() == 1) {
                    brandIv.setImageResource(R.drawable.icon_belvara);
                    brandDesTv.setText(getResources().getString(R.string.belvara_brand_des));
                }
                mPagerBeans = new ArrayList<>();
                mPagerBeans.add(new GCBrandViewPagerBean(R.drawable.belvara_brand1, R.string.belvara_brand_viewpager_string1));
                mPagerBeans.add(new GCBrandViewPagerBean(R.drawable.belvara_brand2, R.string.belvara_brand_viewpager_string3));
                mPagerBeans.add(new GCBrandViewPagerBean(R.drawable.belvara_brand3, R.string.belvara_brand_viewpager_string2));
                mPagerBeans.add(new GCBrandViewPagerBean(R.drawable.belvara_brand4, R.string.belvara_brand_viewpager_string4));
                break;
            case GCMarketPlaceActivity.DISPLAY_ID_ANYWHEEL:
                if (bean.getState() == 1) {
                    brandIv.setImageResource(R.drawable.icon_anywheel);
                    brandDesTv.setText(getResources().getString(R.string.any_wheel_brand_des));
                } else {
                    brandIv.setImageResource(R.drawable.icon_no_anywheel);
                }
                mPagerBeans = new ArrayList<>();
                mPagerBeans.add(new GCBrandViewPagerBean(R.drawable.anywheel_brand1, R.string.anywheel_brand_viewpager_string1));
                break;
            case GCMarketPlaceActivity.DISPLAY_ID_POPSCOOT:
                if (bean.getState() != 1) {
                    brandIv.setImageResource(R.drawable.icon_no_popscoot);
                }
                break;
            case GCMarketPlaceActivity.DISPLAY_ID_GBIKE:
                if (bean.getState() != 1) {
                    brandIv.setImageResource(R.drawable.icon_no_gbikes);
                }
                break;
            default:
                break;
        }
        // The price shows only for a card with state 1 and a non-empty price; otherwise grey
        // "coming soon" text replaces it. setTextSize(float) takes sp units, so the sizes are 14sp
        // and 16sp.
        if (TextUtils.isEmpty(bean.getPriceDes()) || bean.getState() != 1) {
            priceDesTv.setTextColor(getResources().getColor(R.color.color_c9c9c9));
            priceDesTv.setTextSize(14f);
            priceDesTv.setText(getResources().getString(R.string.coming_soon));
        } else {
            priceDesTv.setTextColor(getResources().getColor(R.color.color_333333));
            priceDesTv.setTextSize(16f);
            priceDesTv.setText(bean.getPriceDes());
        }
        // Only a card with state 1 takes title taps and gets an adapter, so an inactive card's
        // pages are built but never attached.
        if (bean.getState() == 1) {
            titleView.setOnClickListener(this);
            if (mPagerBeans != null && mPagerBeans.size() > 0) {
                // The adapter is empty when setAdapter runs, and adapter.setData then fills it and
                // calls notifyDataSetChanged. The page listener is added after setCurrentItem(0),
                // so selecting the first page here does not run setLeftAndRightImageBackground.
                BrandViewPagerAdapter adapter = new BrandViewPagerAdapter();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0);
                viewPager.addOnPageChangeListener(changeListener);
                adapter.setData(mPagerBeans);
            }
        }
        // Arrows are wired only when there are two or more pages, and hidden when there is one
        // page or none. This check looks at the page count alone, not at state.
        if (mPagerBeans != null && mPagerBeans.size() > 1) {
            leftIv.setOnClickListener(this);
            rightIv.setOnClickListener(this);
        } else {
            leftIv.setVisibility(View.GONE);
            rightIv.setVisibility(View.GONE);
        }
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.mOnTitleClickListener = listener;
    }

    /**
     * The first page greys out the left arrow, the last page greys out the right one, and any
     * other page shows both enabled. Position 0 is tested first, so with four pages, positions 0,
     * 1, 2 and 3 give left-disabled, both, both and right-disabled.
     */
    private void setLeftAndRightImageBackground(int position) {
        if (position == 0) {
            leftIv.setImageResource(R.drawable.icon_unable_left);
            rightIv.setImageResource(R.drawable.icon_right);
        } else if (position == (mPagerBeans.size() - 1)) {
            rightIv.setImageResource(R.drawable.icon_unable_right);
            leftIv.setImageResource(R.drawable.icon_left);
        } else {
            leftIv.setImageResource(R.drawable.icon_left);
            rightIv.setImageResource(R.drawable.icon_right);
        }
    }

    @Override
    public void onClick(View view) {
        // The title row and both arrows share this listener, so the tap is dispatched by view id.
        switch (view.getId()) {
            case R.id.title_layout:
                // Hands over this card rather than the tapped title row.
                if (mOnTitleClickListener != null)
                    mOnTitleClickListener.onClick(this);
                break;
            case R.id.go_left_iv:
                // The bounds checks stop taps at either end from requesting a page outside
                // 0..size-1. currentPagerIndex is not changed here; onPageSelected updates it once
                // the pager moves.
                if (currentPagerIndex > 0) {
                    viewPager.setCurrentItem(currentPagerIndex - 1);
                }
                break;
            case R.id.go_right_iv:
                if (currentPagerIndex < (mPagerBeans.size() - 1)) {
                    viewPager.setCurrentItem(currentPagerIndex + 1);
                }
                break;
        }
    }

    /**
     * Being static, the adapter keeps no hidden link to the card and reads only the list given to
     * its setData.
     */
    private static class BrandViewPagerAdapter extends PagerAdapter {
        private List<GCBrandViewPagerBean> list;

        public void setData(List<GCBrandViewPagerBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero pages until setData supplies a list.
            return list == null ? 0 : list.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(((View) object));
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is inflated afresh, filled from the bean at its position and added to the
            // container here. The returned view is the key that isViewFromObject matches and that
            // destroyItem later removes.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_brand, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setTypeface(FontUtil.getSanomatSansMedium());
            GCBrandViewPagerBean bean = list.get(position);
            imageView.setImageResource(bean.getSrcId());
            textView.setText(bean.getStringId());
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
