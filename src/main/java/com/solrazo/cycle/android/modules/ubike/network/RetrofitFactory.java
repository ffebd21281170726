package com.solrazo.cycle.android.modules.ubike.network;

import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the help-centre screens once, against the app backend
 * (GCNetworkConfig.HTTP_URL, which GCApplication sets before any screen opens).
 */
public class RetrofitFactory {
    private static RetrofitFactory instance;

    private final ApiService apiService;

    private RetrofitFactory() {
        // Retrofit needs a base URL ending in "/"; the paths in ApiService are relative to it.
        String baseUrl = GCNetworkConfig.HTTP_URL.endsWith("/") ? GCNetworkConfig.HTTP_URL : GCNetworkConfig.HTTP_URL + "/";
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static synchronized RetrofitFactory getInstance() {
        if (instance == null) {
            instance = new RetrofitFactory();
        }
        return instance;
    }

    public ApiService api() {
        return apiService;
    }
}
