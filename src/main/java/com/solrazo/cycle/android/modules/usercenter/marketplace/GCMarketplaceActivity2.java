/*
 * Builds an overlapping stack of brand cards inside a RelativeLayout, with the chosen brand on top
 * and each later card pushed down by its own top margin. Tapping another card's title animates it
 * up and the top card down. onCreate reads displayId, then initView binds views and posts a task
 * that measures fade_view's bottom once layout is done, removes it, computes the card height and
 * calls getData. getData loads the country's brands, sortDatas reorders them into the datas field,
 * calculateMarginTops turns the count into margins and setData adds the cards. The margins and
 * height must be computed before setData reads them, and currentView, currentIndex and animator
 * are shared with the title-click handler.
 */
package com.solrazo.cycle.android.modules.usercenter.marketplace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCBrandBean;
import com.solrazo.cycle.android.bean.GCBrandViewPagerBean;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.ScreenUtil;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager;
import com.solrazo.cycle.android.widget.GCMarketplaceBrandView;

import java.util.ArrayList;
import java.util.List;

//No more use
@Deprecated
public class GCMarketplaceActivity2 extends GCBaseActivity {
    private Toolbar toolBar;
    private LinearLayout layout;
    private TipView tipView;
    private TextView tipTitle;
    private RelativeLayout contentLayout;
    private TextView titleTv;
    /**
     * Height given to every card, set in calculateContentHeight before setData runs.
     */
    private int contentHeight;
    /**
     * Bottom of fade_view, measured after layout. The lower cards' margins are counted up from it.
     */
    private int contentBottom;
    private int firstMarginTop;
    /**
     * Top margins of the second to fourth cards. calculateMarginTops sets only the ones the brand
     * count uses, and the rest stay 0.
     */
    private int secondMarginTop;
    private int thirdMarginTop;
    private int fourthMarginTop;
    /**
     * Index of the top card. setData sets it to 1, and clickTitle ignores taps whose index matches
     * it.
     */
    private int currentIndex = 0;
    private List<GCBrandBean> datas;
    private static final String DISPLAY_ID = "display_id";
    private int displayId = GCMarketPlaceActivity.DISPLAY_ID_BELVARA;
    private GCMarketplaceBrandView currentView;
    /**
     * Held so clickTitle can ignore taps while a swap animation is still running.
     */
    private ValueAnimator animator;


    public static void launch(Context context) {
        Intent intent = new Intent(context, GCMarketplaceActivity2.class);
        context.startActivity(intent);
    }

    public static void launch(Context context, int displayId) {
        Intent intent = new Intent(context, GCMarketplaceActivity2.class);
        intent.putExtra(DISPLAY_ID, displayId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketplace2);
        displayId = getIntent().getIntExtra(DISPLAY_ID, GCMarketPlaceActivity.DISPLAY_ID_BELVARA);
        initView();
    }


    private void initView() {
        layout = (LinearLayout) findViewById(R.id.layout);
        tipView = (TipView) findViewById(R.id.tipview);
        tipTitle = (TextView) findViewById(R.id.title_textview);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setTypeface(FontUtil.getSanomatSansMedium());

        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GCEventTrackingUtil.INSTANCE.trackBack(GCEventTrackingUtil.STATE_HELP_CENTRE);
                GCMarketplaceActivity2.this.onBackPressed();
            }
        });

        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

        final View fadeView = findViewById(R.id.fade_view);
        // post delays the work until the toolbar has been laid out, so getBottom and getHeight
        // return measured sizes rather than 0. Posted runnables already run on the main thread, so
        // runOnUiThread runs its block at once.
        toolBar.post(new Runnable() {
            @Override
            public void run() {
                contentBottom = fadeView.getBottom();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // fade_view only serves as a measure, so it is removed after its bottom is
                        // read. The height is computed next, and getData relies on both values.
                        contentLayout.removeView(fadeView);
                        calculateContentHeight();
                        getData();
                    }
                });
            }
        });
    }

    /**
     * Counts upward from contentBottom: the last card sits 100 dp above it and each earlier card
     * 43 dp above the next. Example with four brands, contentBottom 1000, and dip2px giving 200
     * for 100 and 86 for 43: fourth 800, third 714, second 628. With one brand only firstMarginTop
     * is set, and counts above four set none of the lower margins.
     */
    private void calculateMarginTops() {
        firstMarginTop = 0;
        if (datas.size() == 2) {
            secondMarginTop = contentBottom - ScreenUtil.dip2px(this, 100);
        } else if (datas.size() == 3) {
            thirdMarginTop = contentBottom - ScreenUtil.dip2px(this, 100);
            secondMarginTop = thirdMarginTop - ScreenUtil.dip2px(this, 43);
        } else if (datas.size() == 4) {
            fourthMarginTop = contentBottom - ScreenUtil.dip2px(this, 100);
            thirdMarginTop = fourthMarginTop - ScreenUtil.dip2px(this, 43);
            secondMarginTop = thirdMarginTop - ScreenUtil.dip2px(this, 43);
        }
    }

    /**
     * Screen height minus 18 dp, 200 dp and the measured toolbar and title heights. Layout must
     * have run first, or those heights are 0.
     */
    private void calculateContentHeight() {
        contentHeight = ScreenUtil.getScreenHeight(this)
                - ScreenUtil.dip2px(this, 18) - toolBar.getHeight() - titleTv.getHeight()
                - ScreenUtil.dip2px(this, 200);
    }

    private void getData() {
        String countryCode = GCBaseMapService.getMapService().getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            setTipViewVisibility(View.VISIBLE);
        }
        else {

            datas = GCMarketPlaceManager.getInstance().getBrandsByCountryCode(countryCode);
            // sortDatas reassigns the datas field and may drop entries, so the check, the margins
            // and setData below all follow the sorted list.
            if (datas != null) {
                sortDatas(datas);
            }

            if (datas != null && datas.size() > 0) {
                calculateMarginTops();
                setData(datas);
            } else {
                setTipViewVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds datas in three passes over the input: state-1 brands with displayId, then state-1
     * brands with other ids, then state-0 brands with other ids. A state-0 brand with displayId is
     * dropped, as is any brand whose state is neither 0 nor 1. Example with displayId 1 and [A(id
     * 2, state 1), B(id 1, state 0), C(id 1, state 1), D(id 3, state 0)]: the passes give C, then
     * A, then D, so datas becomes [C, A, D] and B is gone.
     */
    private void sortDatas(List<GCBrandBean> dataList) {
        List<GCBrandBean> newDataList = new ArrayList<>();
        // display id available
        for (int i = 0; i < dataList.size(); ++i) {
            GCBrandBean brandBean = dataList.get(i);
            if (brandBean.getId() == displayId && brandBean.getState() == 1) {
                newDataList.add(brandBean);
            }
        }
        // other brand
        for (int i = 0; i < dataList.size(); ++i) {
            GCBrandBean brandBean = dataList.get(i);
            if (brandBean.getId() != displayId && brandBean.getState() == 1) {
                newDataList.add(brandBean);
            }
        }
        // unavailable brand
        for (int i = 0; i < dataList.size(); ++i) {
            GCBrandBean brandBean = dataList.get(i);
            if (brandBean.getId() != displayId && brandBean.getState() == 0) {
                newDataList.add(brandBean);
            }
        }

        datas = newDataList;
    }

    /**
     * Adds one card per brand at child position i, so later cards are drawn over earlier ones and
     * each lower card overlaps the card above it. Each card receives its 1-based position and top
     * margin in its constructor. Only the first two get pager pages, four and one, and the third
     * and later get null. Every index from 3 on takes the fourth card's number and margin.
     */
    private void setData(List<GCBrandBean> datas) {
        GCMarketplaceBrandView brandView = null;
        for(int i = 0; i < datas.size(); ++i) {
            GCBrandBean brandBean = datas.get(i);
            if (i == 0) {
                // The first card starts on top, so currentIndex is 1.
                currentIndex = 1;
                List<GCBrandViewPagerBean> viewPagerBeans = new ArrayList<GCBrandViewPagerBean>();
                viewPagerBeans.add(new GCBrandViewPagerBean(R.drawable.belvara_brand1, R.string.belvara_brand_viewpager_string1));
                viewPagerBeans.add(new GCBrandViewPagerBean(R.drawable.belvara_brand2, R.string.belvara_brand_viewpager_string3));
                viewPagerBeans.add(new GCBrandViewPagerBean(R.drawable.belvara_brand3, R.string.belvara_brand_viewpager_string2));
                viewPagerBeans.add(new GCBrandViewPagerBean(R.drawable.belvara_brand4, R.string.belvara_brand_viewpager_string4));
                brandView = new GCMarketplaceBrandView(this, 1, firstMarginTop);
                currentView = brandView;
                brandView.setTitleClickInterface(titlieClickInterface);
                brandView.setData(brandBean, viewPagerBeans);

                // The first card has no top margin, so its params are set on the view and it is
                // added at position 0 without margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);

                brandView.setLayoutParams(params);
                contentLayout.addView(brandView, 0);
            } else if (i == 1) {
                List<GCBrandViewPagerBean> viewPagerBeans = new ArrayList<GCBrandViewPagerBean>();
                viewPagerBeans.add(new GCBrandViewPagerBean(R.drawable.anywheel_brand1, R.string.anywheel_brand_viewpager_string1));
                brandView = new GCMarketplaceBrandView(this, 2, secondMarginTop);
                brandView.setTitleClickInterface(titlieClickInterface);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
                params.setMargins(0, secondMarginTop, 0, 0);
                brandView.setData(brandBean, viewPagerBeans);
                // RelativeLayout converts these LinearLayout params into its own params when the
                // card is added, which is the type clickTitle casts back to.
                contentLayout.addView(brandView, 1, params);
            } else if (i == 2) {
                brandView = new GCMarketplaceBrandView(this, 3, thirdMarginTop);
                brandView.setTitleClickInterface(titlieClickInterface);
                brandView.setData(brandBean, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
                params.setMargins(0, thirdMarginTop, 0, 0);
                contentLayout.addView(brandView, 2, params);
            } else {
                brandView = new GCMarketplaceBrandView(this, 4, fourthMarginTop);
                brandView.setTitleClickInterface(titlieClickInterface);
                brandView.setData(brandBean, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
                params.setMargins(0, fourthMarginTop, 0, 0);
                contentLayout.addView(brandView, 3, params);
            }
        }

    }

    /**
     * Created as a field initializer, so it exists before onCreate and setData can hand it to
     * every card.
     */
    GCMarketplaceBrandView.TitlieClickInterface titlieClickInterface = new GCMarketplaceBrandView.TitlieClickInterface() {
        @Override
        public void clickTitle(int index, int topMargin, final GCMarketplaceBrandView brandView) {
            // Taps on the top card and taps during a running swap are both ignored.
            if (currentIndex == index) {
                return;
            }

            if (animator != null && animator.isRunning()) {
                return;
            }

            // The clicked card's index and margin are read from its tags before it is given index
            // 1 and the first margin. Those old values then go to the current top card, so the two
            // cards swap places.
            final int clickedIndex = (int)brandView.getTag(R.id.brandview_index);
            final int clickedTopMargin = (int)brandView.getTag(R.id.brandview_topmargin);
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)brandView.getLayoutParams();//adjusting the layout
            brandView.setIndexAndTopMargin(1, firstMarginTop);//set first level

            final RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)currentView.getLayoutParams();
            currentView.setIndexAndTopMargin(clickedIndex, clickedTopMargin);//set close level

            // ofInt(0, 1) serves only as a clock, and the update listener works from the animated
            // fraction over 3000 ms. Example with clickedTopMargin 714 at fraction 0.5: the
            // clicked card's margin is 714 - 357 = 357 and the old top card's is 357. They meet
            // halfway and end at 0 and 714.
            animator = ValueAnimator.ofInt(0, 1).setDuration(3000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float schedule = animation.getAnimatedFraction();
                    int mTop = clickedTopMargin - (int)(clickedTopMargin * schedule);
                    params.setMargins(0, mTop, 0, 0);
                    brandView.requestLayout();//clicked layout move top

                    params2.setMargins(0, (int)(clickedTopMargin * schedule), 0, 0);
                    currentView.requestLayout();//original call layout move bottom
                }
            });
            final List<GCMarketplaceBrandView> brandViews = new ArrayList<GCMarketplaceBrandView>();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When movement ends, every child is brought to the front in index order 1, 2,
                    // and so on. The child order, and with it the drawing order, then matches the
                    // indexes again, with the highest index drawn last.
                    for(int i = 0; i < contentLayout.getChildCount(); ++i) {
                        GCMarketplaceBrandView brandview = (GCMarketplaceBrandView)contentLayout.getChildAt(i);
                        brandViews.add(brandview);
                    }
                    for(int i = 0; i < brandViews.size(); ++i) {
                        GCMarketplaceBrandView mview = getView(brandViews, i + 1);
                        contentLayout.bringChildToFront(mview);
                        mview.postInvalidate();
                    }
                }
            });
            animator.start();
            // currentView switches as soon as the animation starts, so the next swap moves the
            // card that is now heading to the top.
            currentView = brandView;
        }
    };

    /**
     * Linear search for the card whose index tag equals index, returning null when none matches.
     */
    private GCMarketplaceBrandView getView(List<GCMarketplaceBrandView> datas, int index) {
        for(int i = 0; i < datas.size(); ++i) {
            GCMarketplaceBrandView view = datas.get(i);
            if ((int)view.getTag(R.id.brandview_index) == index) {
                return view;
            }
        }
        return null;
    }


    /**
     * VISIBLE shows the tip and its title and hides the card layout. Any other value does the
     * reverse.
     */
    private void setTipViewVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            tipView.setVisibility(View.VISIBLE);
            tipTitle.setVisibility(View.VISIBLE);
            tipView.setImage(R.drawable.icon_no_details);
            tipView.setTipString(R.string.market_place_not_available);
            layout.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.GONE);
            tipTitle.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        }
    }
}
