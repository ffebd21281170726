/*
 * Sets up the app process. It picks the backend URL, creates the map service and the user-info,
 * use-state, general-config and marketplace singletons, and subscribes the config and use-state
 * managers to the app's foreground/background local broadcasts. It then starts the other imported
 * SDKs, ending with Leanplum. The same object is the data source that the config manager and map
 * service call back for location, country code and the accuracy threshold. BluetoothBroadcast
 * shows a toast when the adapter is switched on or off.
 */
package com.solrazo.cycle.android;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;

import com.pridatro.sdk.auth.GrabAuthSdk;
import com.solrazo.cycle.android.libcommon.GCBaseApplication;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsManager;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtil;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.annotations.Parser;
import com.belvara.framework.BelvaRaSDK;
import com.ralredex.openlock.admin.AnyBikeSDK;

import java.util.Map;

public class GCApplication extends GCBaseApplication implements GCGeneralConfigsManager.BGGeneralConfigsDataSource, GCBaseMapService.GCMapDataSource {
    /**
     * Registered globally in onCreate with the filter from makeFilter, so it fires on system
     * Bluetooth state changes for as long as the process lives.
     */
    public static class BluetoothBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Intermediate states such as turning on or turning off match no case and show
                    // nothing, and so does a missing extra, which defaults to 0.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_OFF:
                            ToastUtil.showToastGravity(R.string.bluetooth_off);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            ToastUtil.showToastGravity(R.string.bluetooth_on);
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that secondary dex files are loadable before onCreate
        // or any other class use.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        GCNetworkConfig.DEBUG = false;

        // The flag selects which encoded resource string is decoded into the base URL that the
        // network layer reads.
        if (GCNetworkConfig.DEBUG) {
            GCNetworkConfig.HTTP_URL = CryptoUtil.decodeCacheStr(getString(R.string.config_develop_http_url));
        } else {
            GCNetworkConfig.HTTP_URL = CryptoUtil.decodeCacheStr(getString(R.string.config_playstore_http_url));
        }

        // Map service and managers must exist before their getInstance() results are passed to
        // registerReceiver below.
        GCBaseMapService.getMapService().initialize(this, this);
        GCUserInfoManager.initializeInstance(this);
        GCUseStateManager.initializeInstance(this);
        GCGeneralConfigsManager.initializeInstance(this, this);
        GCMarketPlaceManager.initializeInstance(this);

        // The config manager listens only for the background broadcast, while the use-state
        // manager gets both foreground and background, through two filters on the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(GCGeneralConfigsManager.getInstance(), new IntentFilter(GCBaseApplication.BROADCAST_ApplicationBackground));
        LocalBroadcastManager.getInstance(this).registerReceiver(GCUseStateManager.getInstance(), new IntentFilter(GCBaseApplication.BROADCAST_ApplicationForeground));
        LocalBroadcastManager.getInstance(this).registerReceiver(GCUseStateManager.getInstance(), new IntentFilter(GCBaseApplication.BROADCAST_ApplicationBackground));
        registerReceiver(new BluetoothBroadcast(), makeFilter());

        GrabAuthSdk.initialize(getApplicationContext());

        BelvaRaSDK.init(this);

        AnyBikeSDK.getInstance().init(this);

        // Leanplum gets its context, parsed variables and lifecycle callbacks, then the app id and
        // key, all before start() at the end.
        Leanplum.setApplicationContext(this);
        Parser.parseVariables(this);
        LeanplumActivityHelper.enableLifecycleCallbacks(this);

        if (GCNetworkConfig.DEBUG) {
            Leanplum.setAppIdForDevelopmentMode( CryptoUtil.decodeCacheStr(getString(R.string.config_playstore_leanplum_appid)),  CryptoUtil.decodeCacheStr(getString(R.string.config_develop_leanplum_accesskey)) );
        } else {
            Leanplum.setAppIdForProductionMode( CryptoUtil.decodeCacheStr(getString(R.string.config_playstore_leanplum_appid)), CryptoUtil.decodeCacheStr(getString(R.string.config_playstore_leanplum_accesskey)) );
        }
        Leanplum.start(this);
    }

    @Override
    public Map<String, String> getEnclosureMap() {
        return null;
    }

    /**
     * Without a current fix, both coordinates come back as 0.0, so a missing location reads as the
     * point 0,0.
     */
    @Override
    public double getLongitude() {
        return GCBaseMapService.getMapService().getCurLocation() != null ?
                GCBaseMapService.getMapService().getCurLocation().getLongitude() : 0.00d;
    }

    @Override
    public double getLatitude() {
        return GCBaseMapService.getMapService().getCurLocation() != null ?
                GCBaseMapService.getMapService().getCurLocation().getLatitude() : 0.00d;
    }

    @Override
    public String getCountryCode() {
        return GCBaseMapService.getMapService().getCountryCode();
    }

    /**
     * Falls back to 1000 whenever reading the configured threshold throws, for any reason.
     */
    @Override
    public int getMaxAccuracyThreshold() {
        try {
            return GCGeneralConfigsManager.getInstance().getAccuracyThreshold();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1000;
    }

    /**
     * Only ACTION_STATE_CHANGED is matched, the single action BluetoothBroadcast handles.
     */
    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }
}
