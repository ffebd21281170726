/*
 * Shows the brands offered in the map's current country, with one brand, chosen through an intent
 * extra, moved to the front. onCreate reads that id into mDisplayId, binds the views and calls
 * fetchData. fetchData gets the country code from the map service, loads that country's brands
 * from GCMarketPlaceManager, orders them with sortBrandOrder and hands the result to
 * GCMarketplaceFrameLayout. A missing country code or an empty result shows the tip view in place
 * of the title and list instead. mDisplayId must be read before fetchData, since the sort depends
 * on it.
 */
package com.solrazo.cycle.android.modules.usercenter.marketplace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCBrandBean;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager;

import java.util.ArrayList;
import java.util.List;

public class GCMarketPlaceActivity extends GCBaseActivity {
    /**
     * Brand ids compared against GCBrandBean.getId() when picking the brand to move to the front.
     */
    public static final int DISPLAY_ID_BELVARA = 1;
    public static final int DISPLAY_ID_ANYWHEEL = 2;
    public static final int DISPLAY_ID_POPSCOOT = 3;
    public static final int DISPLAY_ID_GBIKE = 4;

    private static final String EXTRA_DISPLAY_ID = "extra_display_id";

    private Toolbar toolbar;

    private TextView title_tv;

    private GCMarketplaceFrameLayout frame_container;

    private TipView tipview;

    private int mDisplayId;

    public static void launch(Context context, int displayId) {
        Intent intent = new Intent(context, GCMarketPlaceActivity.class);
        intent.putExtra(EXTRA_DISPLAY_ID, displayId);
        context.startActivity(intent);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, GCMarketPlaceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_marketplace);

        // Without the extra, DISPLAY_ID_BELVARA (1) is the brand moved to the front.
        mDisplayId = getIntent().getIntExtra(EXTRA_DISPLAY_ID, DISPLAY_ID_BELVARA);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title_tv = (TextView) findViewById(R.id.title_tv);
        frame_container = (GCMarketplaceFrameLayout) findViewById(R.id.frame_container);
        tipview = (TipView) findViewById(R.id.tipview);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A back event is logged under STATE_HELP_CENTRE before leaving. Only the toolbar
                // arrow records it, not the system back key.
                GCEventTrackingUtil.INSTANCE.trackBack(GCEventTrackingUtil.STATE_HELP_CENTRE);
                GCMarketPlaceActivity.this.onBackPressed();
            }
        });

        fetchData();
    }

    /**
     * Returns a new list with the state-1 brand whose id equals mDisplayId first, then the other
     * state-1 brands, then every remaining brand, each group in input order. Null or empty input
     * gives null. Example with mDisplayId 1 and input [A(id 2, state 1), B(id 1, state 0), C(id 1,
     * state 1), D(id 3, state 1)]: the loop builds [A, D] and picks C. C goes to index 0, giving
     * [C, A, D], and appending B gives [C, A, D, B].
     */
    private List<GCBrandBean> sortBrandOrder(List<GCBrandBean> dataList) {
        if (dataList != null && dataList.size() > 0) {
            List<GCBrandBean> remainingList = new ArrayList<>(dataList);
            List<GCBrandBean> orderedList = new ArrayList<>();
            GCBrandBean currentBrandBean = null;
            //find available brand
            int size = remainingList.size();
            for (int i = 0; i < size; i++) {
                GCBrandBean brandBean = remainingList.get(i);
                if (brandBean.getState() == 1) {
                    //the brand to display first
                    if (brandBean.getId() == mDisplayId) {
                        currentBrandBean = brandBean;
                    }
                    else {
                        orderedList.add(brandBean);
                    }
                }
            }

            if (currentBrandBean != null) {
                orderedList.add(0, currentBrandBean);
            }

            //add unavailable brand
            remainingList.removeAll(orderedList);
            orderedList.addAll(remainingList);

            return orderedList;
        }

        return null;
    }

    private void fetchData() {
        String countryCode = GCBaseMapService.getMapService().getCountryCode();
        // A null or empty country code skips the lookup and goes straight to the tip view.
        if (TextUtils.isEmpty(countryCode)) {
            setTipViewVisibility(View.VISIBLE);
        }
        else {
            List<GCBrandBean> dataList = GCMarketPlaceManager.getInstance().getBrandsByCountryCode(countryCode);
            List<GCBrandBean> newDataList = sortBrandOrder(dataList);

           // sortBrandOrder returns null for a null or empty source list, so this one check covers
           // both cases.
           if (newDataList != null && newDataList.size() > 0) {
               frame_container.setBrandList(newDataList);
           } else {
               setTipViewVisibility(View.VISIBLE);
           }
        }
    }

    /**
     * Only VISIBLE fills in the tip's image and text and hides the title and list. Any other value
     * restores the title and list and hides the tip.
     */
    private void setTipViewVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            tipview.setImage(R.drawable.icon_no_details);
            tipview.setTipString(R.string.market_place_not_available);
            tipview.setVisibility(View.VISIBLE);
            title_tv.setVisibility(View.GONE);
            frame_container.setVisibility(View.GONE);
        } else {
            tipview.setVisibility(View.GONE);
            title_tv.setVisibility(View.VISIBLE);
            frame_container.setVisibility(View.VISIBLE);
        }
    }
}
