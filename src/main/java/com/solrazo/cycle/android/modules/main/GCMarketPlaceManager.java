/*
 * Caches the list of countries and their brands loaded from the server, and sends a local
 * broadcast after each successful load. initializeInstance must run before getInstance, and
 * creating the instance starts the first request. The cache is a static field that each successful
 * response replaces whole. The two getters read that field and return null until usable data has
 * arrived.
 */
package com.solrazo.cycle.android.modules.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.bean.GCBrandBean;
import com.solrazo.cycle.android.bean.GCCountryBrandBean;
import com.solrazo.cycle.android.bean.GCCountryBrandListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.requestmodel.GCMarketPlaceRequestModel;

import java.util.List;

public class GCMarketPlaceManager {

    /**
     * Local broadcast action sent after the cache is replaced; receivers then read the new data
     * through the getters.
     */
    public static final String BROADCAST_CountryBrandUpdate = "com.pridatro.cycle.marketplace.update";

    /**
     * Static, so it is shared process-wide rather than held per instance; it stays null until the
     * first success.
     */
    private static GCCountryBrandListBean mCountryBrandListBean;

    /**
     * Starts the first fetch as soon as the singleton is built; the context argument is not
     * stored.
     */
    private GCMarketPlaceManager(Context context) {
        getCountryBrandFromNetwork();
    }
	private static GCMarketPlaceManager mInstance;

    /**
     * Calls after the first are ignored, so this path issues only one initial fetch.
     */
    public static synchronized void initializeInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GCMarketPlaceManager(context);
        }
    }

    public static synchronized GCMarketPlaceManager getInstance() {

        if (mInstance == null) {
            throw new IllegalStateException(GCMarketPlaceManager.class.getName() +
                    " is not initialized, call initialize(..) method first.");
        }

        return mInstance;
    }

    /**
     * Can be called again to refresh. Only onSuccess is overridden, so a failed request keeps the
     * previous cache and sends no broadcast.
     */
    public void getCountryBrandFromNetwork() {
        GCMarketPlaceRequestModel model = new GCMarketPlaceRequestModel();
        model.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccess(GCBaseBean bean) {
                // The cast relies on this request model producing a GCCountryBrandListBean.
                mCountryBrandListBean = (GCCountryBrandListBean) bean;
                // 广播
                Intent intent = new Intent(BROADCAST_CountryBrandUpdate);
                LocalBroadcastManager.getInstance(GCApplication.getInstance()).sendBroadcast(intent);
            }
        });
        GCBaseHttpRequest.startWithModel(model);
    }

    /**
     * Returns null for three cases: nothing loaded, no country list, or an empty list. Callers
     * never receive an empty list and must check for null.
     */
    public List<GCCountryBrandBean> getCountryBrandList() {
        if (mCountryBrandListBean == null || mCountryBrandListBean.getCountries() == null || mCountryBrandListBean.getCountries().size() == 0) {
            return null;
        }
        return mCountryBrandListBean.getCountries();
    }

    /**
     * Linear scan that returns the brands of the first country whose abbr equals the argument.
     * With countries [A, B] and "B", it checks A and then returns B's brands. It returns null when
     * the cache is empty or nothing matches.
     */
    public List<GCBrandBean> getBrandsByCountryCode(String countryAbbr) {
        if (mCountryBrandListBean == null || mCountryBrandListBean.getCountries() == null || mCountryBrandListBean.getCountries().size() == 0) {
            return null;
        }
        for (GCCountryBrandBean bean : mCountryBrandListBean.getCountries()) {
            if (bean.getAbbr().equals(countryAbbr)) {
                return bean.getBrands();
            }
        }
        return null;
    }
}
