/*
 * A brand card that shows a brand icon, a description and price text chosen from a GCBrandBean,
 * plus a ViewPager of image-and-text pages with left and right arrows. The constructor inflates
 * the layout and tags the title view; setData must then be called to fill it. One click listener
 * serves both arrows and the title. Page changes update currentPagerIndex, which the arrows step
 * from, and swap the arrow icons. Title taps report the tagged index and top margin, with the view
 * itself, to the registered TitlieClickInterface.
 */
package com.solrazo.cycle.android.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.bean.GCBrandBean;
import com.solrazo.cycle.android.bean.GCBrandViewPagerBean;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;

import java.util.List;

public class GCMarketplaceBrandView extends LinearLayout {

  private ImageView brandIv;
  private TextView brandDesTv;
  private TextView priceDesTv;
  private ViewPager viewPager;
  private ImageView leftIv;
  private ImageView rightIv;
  private List<GCBrandViewPagerBean> list;
  /**
   * Must be set before the title of a brand with state 1 is tapped, because the click handler
   * calls it directly.
   */
  private TitlieClickInterface titlieClickInterface;
  private View titleView;
  private int index;
  private int topMargin;
  private Context context;
  private int currentIndex = 0;
  /**
   * Page last reported by onPageSelected; both arrows step from this value rather than asking the
   * pager.
   */
  private int currentPagerIndex = 0;

  public interface TitlieClickInterface {
    void clickTitle(int index, int topMargin, GCMarketplaceBrandView brandView);
  }

  public void setTitleClickInterface(TitlieClickInterface titlieClickInterface) {
    this.titlieClickInterface = titlieClickInterface;
  }

  public GCMarketplaceBrandView(Context context, int index, int topMargin) {
    super(context);
    this.context = context;
    this.index = index;
    this.topMargin = topMargin;
    initView(context);
  }

  /**
   * The click handler reads the title view's tags, not these fields. Updating only the fields
   * would leave title clicks reporting the old index and margin.
   */
  public void setIndexAndTopMargin(int index, int topMargin) {
    this.index = index;
    this.topMargin = topMargin;

    titleView.setTag(R.id.brandview_index, index);
    titleView.setTag(R.id.brandview_topmargin, topMargin);

    setTag(R.id.brandview_index, index);
    setTag(R.id.brandview_topmargin, topMargin);
  }

  /**
   * Tells the two arrows and the title apart by view id.
   */
  View.OnClickListener clickListener = new OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.go_left_iv:
          if (currentPagerIndex > 0) {
            viewPager.setCurrentItem(currentPagerIndex - 1);
          }
          break;
        case R.id.go_right_iv:
          if (currentPagerIndex < list.size()) {
            viewPager.setCurrentItem(currentPagerIndex + 1);
          }
          break;
        case R.id.title_layout:
          // Read from the tags on the clicked title view, which are set in initView and refreshed
          // by setIndexAndTopMargin.
          int currentIndex = (int) v.getTag(R.id.brandview_index);
          int currentTopMargin = (int) v.getTag(R.id.brandview_topmargin);
          GCMarketplaceBrandView brandView = (GCMarketplaceBrandView) v.getTag(R.id.brandview);
          titlieClickInterface.clickTitle(currentIndex, currentTopMargin, brandView);
          break;

        default:
          break;
      }
    }
  };

  public void setData(GCBrandBean bean, List<GCBrandViewPagerBean> list) {
    setTag(R.id.name, bean.getName());

    this.list = list;
    // The icon and description depend on both id and state. Ids 1 and 2 get a description only
    // when state is 1. Ids 3 and 4 change the icon only when state is not 1. Any other case keeps
    // what the layout defines.
    if (bean.getId() == 1 && bean.getState() == 1) {
      brandIv.setImageResource(R.drawable.icon_belvara);
      brandDesTv.setText(getResources().getString(R.string.belvara_brand_des));
    }
    if (bean.getId() == 2) {
      if (bean.getState() == 1) {
        brandIv.setImageResource(R.drawable.icon_anywheel);
        brandDesTv.setText(getResources().getString(R.string.any_wheel_brand_des));
      } else {
        brandIv.setImageResource(R.drawable.icon_no_anywheel);
      }
    }
    if (bean.getId() == 3 && bean.getState() != 1) {
      brandIv.setImageResource(R.drawable.icon_no_popscoot);
    }
    if (bean.getId() == 4 && bean.getState() != 1) {
      brandIv.setImageResource(R.drawable.icon_no_gbikes);
    }

    // Example: state 1 with an empty price text still falls to the grey 14dp coming-soon text.
    // Only a non-empty price with state 1 is shown in dark 16dp.
    if (!TextUtils.isEmpty(bean.getPriceDes()) && bean.getState() == 1) {
      priceDesTv.setTextColor(getResources().getColor(R.color.color_333333));
      priceDesTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
      priceDesTv.setText(bean.getPriceDes());
    } else {
      priceDesTv.setTextColor(getResources().getColor(R.color.color_c9c9c9));
      priceDesTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      priceDesTv.setText(getResources().getString(R.string.coming_soon));
    }

    // Only state 1 makes the title clickable and builds the pager. Other states leave the pager
    // without an adapter.
    if (bean.getState() == 1) {
      titleView.setOnClickListener(clickListener);
      if (list != null && list.size() > 0) {
        BrandViewPagerAdapter adapter = new BrandViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so that call fires no onPageSelected.
        // The arrow icons stay as the layout defines them until the page first changes.
        viewPager.setOnPageChangeListener(changeListener);
        adapter.setData(list);
      }
    }
    // Arrows are wired only for two or more pages. For a single page, an empty list or null they
    // are hidden.
    if (list != null && list.size() > 1) {
      leftIv.setOnClickListener(clickListener);
      rightIv.setOnClickListener(clickListener);
    } else {
      leftIv.setVisibility(GONE);
      rightIv.setVisibility(GONE);
    }
  }

  private void initView(Context context) {
    View root =
        LayoutInflater.from(context).inflate(R.layout.layout_marketplace_brand, this);

    titleView = root.findViewById(R.id.title_layout);
    // The title carries its index, top margin and owning view as tags, so the shared listener can
    // read everything from the clicked view alone.
    titleView.setTag(R.id.brandview_index, index);
    titleView.setTag(R.id.brandview, this);
    titleView.setTag(R.id.brandview_topmargin, topMargin);

    setTag(R.id.brandview_index, index);
    setTag(R.id.brandview_topmargin, topMargin);

    brandIv = root.findViewById(R.id.brand_icon_iv);

    priceDesTv = root.findViewById(R.id.price_des_tv);
    priceDesTv.setTypeface(FontUtil.getSanomatSansRegular());

    brandDesTv = root.findViewById(R.id.brand_des_tv);
    brandDesTv.setTypeface(FontUtil.getSanomatSansRegular());

    viewPager = root.findViewById(R.id.viewpager);

    leftIv = root.findViewById(R.id.go_left_iv);
    rightIv = root.findViewById(R.id.go_right_iv);

    // Setting a click listener, even null, makes this view clickable, so taps on the card body are
    // consumed with no action.
    setOnClickListener(null);
  }

  ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // Keeps the arrow start point and the icons in step with swipes as well as arrow taps.
    @Override public void onPageSelected(int position) {
      currentPagerIndex = position;
      setLeftAndRightImageBackground(position);
    }

    @Override public void onPageScrollStateChanged(int state) {

    }
  };

  /**
   * Position 0 is checked first, so a one-page list shows a disabled left and an enabled right
   * icon. With three pages, position 2 disables right, and position 1 enables both.
   */
  private void setLeftAndRightImageBackground(int index) {
    if (index == 0) {
      leftIv.setImageResource(R.drawable.icon_unable_left);
      rightIv.setImageResource(R.drawable.icon_right);
    } else if (index == list.size() - 1) {
      rightIv.setImageResource(R.drawable.icon_unable_right);
      leftIv.setImageResource(R.drawable.icon_left);
    } else {
      leftIv.setImageResource(R.drawable.icon_left);
      rightIv.setImageResource(R.drawable.icon_right);
    }
  }

  class BrandViewPagerAdapter extends PagerAdapter {

    /**
     * The adapter's own copy of the reference, filled by setData. getCount returns 0 until then.
     */
    private List<GCBrandViewPagerBean> list;

    public void setData(List<GCBrandViewPagerBean> list) {
      this.list = list;
      notifyDataSetChanged();
    }

    @Override public int getCount() {

      return list == null ? 0 : list.size();
    }

    /**
     * Each page's key object is its inflated root view, so identity matching and destroyItem's
     * cast both rely on instantiateItem returning that view.
     */
    @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
      return view.equals(o);
    }

    @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      container.removeView((View) object);
    }

    @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
      // Inflated without a parent and then added to the container by hand, so the page is attached
      // exactly once.
      View root = LayoutInflater.from(context).inflate(R.layout.item_brand, null);
      ImageView imageView = root.findViewById(R.id.imageView);
      TextView textView = root.findViewById(R.id.textView);
      textView.setTypeface(FontUtil.getSanomatSansMedium());
      imageView.setImageResource(list.get(position).getSrcId());
      textView.setText(context.getText(list.get(position).getStringId()));
      container.addView(root);
      return root;
    }
  }
}
