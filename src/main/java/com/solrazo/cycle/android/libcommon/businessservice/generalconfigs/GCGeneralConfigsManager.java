/*
 * Keeps server-supplied configuration modules, each a versioned JSON blob stored in private
 * SharedPreferences under a short module alias, and offers typed getters over them.
 * initializeInstance builds the singleton once; on first install it seeds the store from a bundled
 * encoded resource, then starts a fetch whose request sends the stored version of every alias in
 * GENERALCONFIGS. Both the seed and each successful response go through configFinishData, which
 * saves only modules whose version changed, rebuilds the billing and view model caches and
 * broadcasts the changed aliases. Getters re-read preferences on each call and fall back to fixed
 * defaults.
 */
package com.solrazo.cycle.android.libcommon.businessservice.generalconfigs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrazo.cycle.android.libcommon.GCBaseApplication;
import com.solrazo.cycle.android.libcommon.R;
import com.solrazo.cycle.android.libcommon.bean.GCBillingModelBean;
import com.solrazo.cycle.android.libcommon.bean.GCViewModelBean;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class GCGeneralConfigsManager extends BroadcastReceiver {
    /**
     * Read by the request model through getGeneralConfigsDataSource(); latitude and longitude are
     * sent only when both are non-zero.
     */
    public static interface BGGeneralConfigsDataSource {
        String getCountryCode();

        double getLatitude();

        double getLongitude();
    }

    /**
     * Action of the broadcast sent after a change; the changed aliases ride in the extras as a
     * string ArrayList under BROADCAST_EXTRA_UpdateModuleNames.
     */
    public static final String BROADCAST_ConfigUpdate = "com.beastbike.bluegogo.config.update";
    public static final String BROADCAST_EXTRA_UpdateModuleNames = "updateModuleNames";

    /**
     * Preferences file used by every read and write in this class.
     */
    private static final String SP_GENERAL = GCGeneralConfigsManager.class.getName();

    /**
     * Stored keys are prefix plus alias, so alias "c" keeps its version under
     * "GeneralConfigVersion_c" and its data under "GeneralConfig_c".
     */
    private static final String SP_CONFIGS_VERSION_PREFIX = "GeneralConfigVersion_";
    private static final String SP_CONFIGS_PREFIX = "GeneralConfig_";
    /**
     * Set once the bundled seed has been applied, so the seed runs at most once per install unless
     * its parsing fails.
     */
    private static final String SP_CONFIGS_INIT = "GeneralConfig_INIT";

    /**
     * Aliases whose stored versions go out with each request; filled by the constructor, so the
     * list is empty until the singleton exists.
     */
    static final ArrayList<String> GENERALCONFIGS = new ArrayList<String>();
    private static final String BILLINGMODEL_MODULE_NAME   = "a";
    private static final String VIEWMODEL_MODULE_NAME      = "b";
    private static final String REFRESHRIDINGSTATUSINTERVAL_MODULE_NAME = "c";
    private static final String REFRESHLOCKSTATUSINTERVAL_MODULE_NAME   = "d";
    private static final String MEMBERSHIPNOTIFYDAYSREMAINING_MODULE_NAME   = "e";
    private static final String UPLOADUSINGLOCATIONINTERVAL_MODULE_NAME = "f";
    private static final String ACCURACYTHRESHOLD_MODULE_NAME  = "g";

    private static final String UNLOCKING_TEXT_MODULE_NAME     = "i";
    private static final String RATING_TAGS_MODULE_NAME        = "m";

    private static final String UNLOCK_TIMEOUT_MODULE_NAME     = "k";
    private static final String MANUALRETURNAVAILABLETIME_MODULE_NAME = "l";

    private static GCGeneralConfigsManager mInstance;
    private static BGGeneralConfigsDataSource mGeneralConfigsDataSource;

    /**
     * Alias to JSON data and alias to version, added to by every configFinishData call and never
     * cleared, so later calls compare older aliases again.
     */
    private Map<String, String> generalConfigs = new HashMap<String, String>();
    private Map<String, String> generalConfigVersions = new HashMap<String, String>();

    /**
     * Caches built lazily by the getters and rebuilt after any change is saved.
     */
    private Map<String, GCViewModelBean>    viewModels    = new HashMap<String, GCViewModelBean>();
    private Map<String, GCBillingModelBean> billingModels = new HashMap<String, GCBillingModelBean>();

    private Context mContext = null;
    /**
     * Blocks a second fetch while one is in flight; either listener callback clears it.
     */
    private Boolean isRequesting = false;

    /**
     * Only the first call builds the singleton; later calls ignore their arguments.
     */
    public static synchronized void initializeInstance(Context context, BGGeneralConfigsDataSource dataSource) {
        if (mInstance == null) {
            mInstance = new GCGeneralConfigsManager(context, dataSource);
        }
    }

    /**
     * Throws until initializeInstance has run.
     */
    public static synchronized GCGeneralConfigsManager getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException(GCGeneralConfigsManager.class.getName()
                    + " is not initialized, call initialize(..) method first.");
        }

        return mInstance;
    }

    private GCGeneralConfigsManager(Context context, BGGeneralConfigsDataSource dataSource) {
        // The aliases must be registered before fetchConfigs below, because the request parameters
        // iterate this list.
        GENERALCONFIGS.add(BILLINGMODEL_MODULE_NAME);
        GENERALCONFIGS.add(VIEWMODEL_MODULE_NAME);
        GENERALCONFIGS.add(REFRESHRIDINGSTATUSINTERVAL_MODULE_NAME);
        GENERALCONFIGS.add(REFRESHLOCKSTATUSINTERVAL_MODULE_NAME);
        GENERALCONFIGS.add(MEMBERSHIPNOTIFYDAYSREMAINING_MODULE_NAME);
        GENERALCONFIGS.add(UPLOADUSINGLOCATIONINTERVAL_MODULE_NAME);
        GENERALCONFIGS.add(ACCURACYTHRESHOLD_MODULE_NAME);
        GENERALCONFIGS.add(UNLOCKING_TEXT_MODULE_NAME);
        GENERALCONFIGS.add(UNLOCK_TIMEOUT_MODULE_NAME);
        GENERALCONFIGS.add(MANUALRETURNAVAILABLETIME_MODULE_NAME);
        GENERALCONFIGS.add(RATING_TAGS_MODULE_NAME);

        mContext = context;
        mGeneralConfigsDataSource = dataSource;
        SharedPreferences sp = mContext.getSharedPreferences(SP_GENERAL, Context.MODE_PRIVATE);
        Boolean isConfigInit = sp.getBoolean(SP_CONFIGS_INIT, false);
        if (!isConfigInit) {
            try {
                String jsonStr = GCBaseApplication.getInstance().getResources().getString(R.string.general_configs);
                String decodeStr = CryptoUtil.decodeCacheStr(jsonStr);
                Gson gson = new Gson();
                Type type = new GCGeneralConfigsRequestModel().associatedRetMapType();
                Map<String, ?> infos = gson.fromJson(decodeStr, type);
                // configFinishData catches its own errors, so the flag is set even if the seed
                // applies nothing; a decode or parse failure above skips the flag and the seed is
                // tried again on the next construction.
                configFinishData(infos);
                Editor ed = sp.edit();
                ed.putBoolean(SP_CONFIGS_INIT, true);
                ed.commit();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // Always fetches, whether or not the seed ran, so stored versions are checked against the
        // server on start.
        this.fetchConfigs();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each received broadcast starts a fetch, subject to the isRequesting guard.
        this.fetchConfigs();
    }

    //////////////////////////////////////////////////////////////////////////////
    @SuppressWarnings({"serial"})
    private void fetchConfigs() {
        if (!isRequesting) {
            isRequesting = true;
            GCGeneralConfigsRequestModel requestModel = new GCGeneralConfigsRequestModel();
            requestModel.setRequestListener(new GCHttpRequestListener() {
                @Override
                public void onSuccessObjectMap(Map<String, ?> response) {
                    isRequesting = false;
                    configFinishData(response);
                }

                @Override
                public void onFailure(int statusCode, String errorDescription) {
                    isRequesting = false;
                }
            });
            GCBaseHttpRequest.startWithModel(requestModel);
        }
    }

    /**
     * Never returns null: an empty map when nothing is stored, and on unparsable JSON the stored
     * data key is removed (its version key stays) and an empty map returned.
     */
    private Map<String, String> getConfigsWithModuleAlias(String moduleAlias) {
        Map<String, String> generalConfigs = new HashMap<String, String>();
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SP_GENERAL, Context.MODE_PRIVATE);
            String jsonStr = sp.getString(SP_CONFIGS_PREFIX + moduleAlias, null);
            if (!TextUtils.isEmpty(jsonStr)) {
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> infos = gson.fromJson(jsonStr, type);
                if (infos != null)
                    generalConfigs = infos;
            }
        } catch (Exception e) {
            removeConfigWithModuleAlias(moduleAlias);
            ThrowableExtension.printStackTrace(e);
        }

        return generalConfigs;
    }

    /**
     * Same contract as getConfigsWithModuleAlias, for a JSON array of objects.
     */
    private List<Map<String, String>> getConfigArraysOfMapsWithModuleAlias(String moduleAlias) {
        List<Map<String, String>> generalConfigs = new ArrayList<Map<String, String>>();
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SP_GENERAL, Context.MODE_PRIVATE);
            String jsonStr = sp.getString(SP_CONFIGS_PREFIX + moduleAlias, null);
            if (!TextUtils.isEmpty(jsonStr)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<Map<String, String>>>() {
                }.getType();
                List<Map<String, String>> infos = gson.fromJson(jsonStr, type);
                if (infos != null)
                    generalConfigs = infos;
            }
        } catch (Exception e) {
            removeConfigWithModuleAlias(moduleAlias);
            ThrowableExtension.printStackTrace(e);
        }

        return generalConfigs;
    }

    /**
     * Same contract as getConfigsWithModuleAlias, for a JSON array of strings.
     */
    private List<String> getConfigArraysOfStringWithModuleAlias(String moduleAlias) {
        List<String> generalConfigs = new ArrayList<String>();
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SP_GENERAL, Context.MODE_PRIVATE);
            String jsonStr = sp.getString(SP_CONFIGS_PREFIX + moduleAlias, null);
            if (!TextUtils.isEmpty(jsonStr)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> infos = gson.fromJson(jsonStr, type);
                if (infos != null)
                    generalConfigs = infos;
            }
        } catch (Exception e) {
            removeConfigWithModuleAlias(moduleAlias);
            ThrowableExtension.printStackTrace(e);
        }

        return generalConfigs;
    }

    //////////////////////////////////////////////////////////////////////////////
    public GCBillingModelBean getBillingModelWithId(String billingId) {
        // Builds on demand; when the module holds no entries the map stays empty, so each call
        // reads preferences again. Unknown ids return null.
        if (billingModels == null || billingModels.size() == 0) {
            this.buildBillingModels();
        }

        return billingModels.get(billingId);
    }

    /**
     * Entries sharing an id keep the last one, and an entry with no "id" is stored under the null
     * key.
     */
    private void buildBillingModels() {
        billingModels = new HashMap<String, GCBillingModelBean>();
        List<Map<String, String>> infoList = this.getConfigArraysOfMapsWithModuleAlias(BILLINGMODEL_MODULE_NAME);
        if (infoList != null) {
            for (Map<String, String> info : infoList) {
                GCBillingModelBean model = new GCBillingModelBean();
                model.setId(info.get("id"));
                model.setCurrency(info.get("currency"));
                model.setPriceDes(info.get("priceDes"));

                billingModels.put(model.getId(), model);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    public GCViewModelBean getViewModelWithId(String viewId) {
        if (viewModels == null || viewModels.size() == 0) {
            this.buildViewModels();
        }

        return viewModels.get(viewId);
    }

    private void buildViewModels() {
        // viewModel model里包含的都是图片，释放内存
        for (GCViewModelBean viewModel : viewModels.values()) {
            viewModel.clearLoadedImg();
            viewModel.clearSelectedImg();
        }

        viewModels = new HashMap<String, GCViewModelBean>();
        List<Map<String, String>> infoList = this.getConfigArraysOfMapsWithModuleAlias(VIEWMODEL_MODULE_NAME);
        if (infoList != null) {
            for (Map<String, String> info : infoList) {
                GCViewModelBean model = new GCViewModelBean();
                model.setId(info.get("id"));
                model.setImg(info.get("img"));
                model.setColor(info.get("color"));
                // The return value is discarded; the call is made only for its effect on the new
                // model.
                model.getLoadedImg();

                viewModels.put(model.getId(), model);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    public long getRefreshRidingStatusInterval() {
        // A stored "15" returns 15000 ms; a missing value makes parseLong(null) throw, so the
        // default 10 s returns 10000.
        long interval = 0; // 单位:S
        try {
            Map<String, String> infoMap = this.getConfigsWithModuleAlias(REFRESHRIDINGSTATUSINTERVAL_MODULE_NAME);
            String value = infoMap.get("value");
            interval = Long.parseLong(value);
        } catch (Exception e) {
            interval = 10;
        }

        return interval * 1000; // 转成毫秒
    }

    /**
     * Default 5 s, returned as 5000 ms.
     */
    public long getRefreshLockStatusInterval() {
        long interval = 0; // 单位:S
        try {
            Map<String, String> infoMap = this.getConfigsWithModuleAlias(REFRESHLOCKSTATUSINTERVAL_MODULE_NAME);
            String value = infoMap.get("value");
            interval = Long.parseLong(value);
        } catch (Exception e) {
            interval = 5;
        }

        return interval * 1000; // 转成毫秒
    }

    public int getMembershipNotifyDaysRemaining() {
        // Falls back to 0 when the value is missing or not a number.
        int membershipNotifyDaysRemaining = 0;
        try {
            Map<String, String> infoMap = this.getConfigsWithModuleAlias(MEMBERSHIPNOTIFYDAYSREMAINING_MODULE_NAME);
            String value = infoMap.get("value");
            membershipNotifyDaysRemaining = Integer.parseInt(value);
        } catch (Exception e) {
            membershipNotifyDaysRemaining = 0;
        }

        return membershipNotifyDaysRemaining;
    }

    /**
     * Default 30 s, returned as 30000 ms.
     */
    public long getUploadUsingLocationInterval() {
        long interval = 0; // 单位:S
        try {
            Map<String, String> infoMap = this.getConfigsWithModuleAlias(UPLOADUSINGLOCATIONINTERVAL_MODULE_NAME);
            String value = infoMap.get("value");
            interval = Long.parseLong(value);
        } catch (Exception e) {
            interval = 30;
        }

        return interval * 1000; // 转成毫秒
    }

    /**
     * Default 500, returned as stored with no unit conversion.
     */
    public int getAccuracyThreshold() {
        int threshold = 0;
        try {
            Map<String, String> infoMap = this.getConfigsWithModuleAlias(ACCURACYTHRESHOLD_MODULE_NAME);
            String value = infoMap.get("value");
            threshold = Integer.parseInt(value);
        } catch (Exception e) {
            threshold = 500;
        }

        return threshold;
    }

    public String getUnlockingText() {
        // The text is ';'-separated "number|text" pairs. This default stays when no module or no
        // "value" is stored.
        String unlockingText = "0|Start unlock;10|Please wait patiently;20|It's going to be a success;30|Change a bicycle to unlock it!";
        try {
            Map<String, String> infoMap = this.getConfigsWithModuleAlias(UNLOCKING_TEXT_MODULE_NAME);
            String value = infoMap.get("value");
            // Any stored value replaces the default, even an empty string.
            if (value != null) {
                unlockingText = value;
            }

        } catch (Exception e) {
        }

        return unlockingText;
    }

    public String getRatingTags() {
        // No default here: returns null when the module or its "value" key is absent, because the
        // lookup then yields an empty map.
        Map<String, String> infoMap = this.getConfigsWithModuleAlias(RATING_TAGS_MODULE_NAME);
        return infoMap.get("value");
    }

    /**
     * Default 40, returned with no unit conversion.
     */
    public int getUnlockTimeout() {
        int unlockTimeout = 0;
        try {
            Map<String, String> infoMap = this.getConfigsWithModuleAlias(UNLOCK_TIMEOUT_MODULE_NAME);
            String value = infoMap.get("value");
            unlockTimeout = Integer.parseInt(value);

        } catch (Exception e) {
            unlockTimeout = 40;
        }

        return unlockTimeout;
    }

    /**
     * Default 110 * 60 = 6600, returned with no unit conversion.
     */
    public int getManualReturnAvailableTime() {
        int manualReturnAvailableTime = 0;
        try {
            Map<String, String> infoMap = this.getConfigsWithModuleAlias(MANUALRETURNAVAILABLETIME_MODULE_NAME);
            String value = infoMap.get("value");
            manualReturnAvailableTime = Integer.parseInt(value);

        } catch (Exception e) {
            manualReturnAvailableTime = 110 * 60;
        }

        return manualReturnAvailableTime;
    }

    //////////////////////////////////////////////////////////////////////////////
    String getConfigVersionWithModuleAlias(String moduleAlias) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_GENERAL, Context.MODE_PRIVATE);
        String version = sp.getString(SP_CONFIGS_VERSION_PREFIX + moduleAlias, "");
        if (TextUtils.isEmpty(version)) {
            version = "1";
        }
        return version;
    }

    /**
     * Removes only the data key; the version key for the alias is left in place.
     */
    private void removeConfigWithModuleAlias(String moduleAlias) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_GENERAL, Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.remove(SP_CONFIGS_PREFIX + moduleAlias);
        ed.commit();
    }

    //////////////////////////////////////////////////////////////////////////////
    private void configFinishData(Map<String, ?> generalConfig) {
        try {
            for (Entry<String, ?> entry : generalConfig.entrySet()) {
                String moduleAlias = entry.getKey();
                // A value that is not a map throws ClassCastException, which the outer catch
                // handles and which aborts the whole update.
                Map<String, Object> detail = (Map<String, Object>) entry.getValue();
                if (!TextUtils.isEmpty(moduleAlias)) {
                    Gson gson = new Gson();

                    if (detail != null) {
                        // Entries without a non-empty String version are skipped entirely, data
                        // included.
                        String version = (String) detail.get("version");
                        if (!TextUtils.isEmpty(version)) {
                            this.generalConfigVersions.put(moduleAlias, version);
                            // The data is turned back into JSON text so each getter can parse it
                            // with its own type.
                            String configDataStr = gson.toJson(detail.get("data"));
                            if (!TextUtils.isEmpty(configDataStr)) {
                                this.generalConfigs.put(moduleAlias, configDataStr);
                            }
                        }
                    }
                }
            }

            Editor editor = mContext.getSharedPreferences(SP_GENERAL, Context.MODE_PRIVATE).edit();

            // 保存全局配置
            ArrayList<String> updateModuleNames = new ArrayList<String>();
            // Walks every version seen so far, not only this response, and checks each against
            // preferences.
            Iterator<Entry<String, String>> iter = this.generalConfigVersions.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                // With "3" stored and "4" incoming the module is saved and reported. An incoming
                // "1" with nothing stored equals the default "1" and is skipped.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val) && !getConfigVersionWithModuleAlias(key).equals(val)) {
                    editor.putString(SP_CONFIGS_VERSION_PREFIX + key, val);

                    updateModuleNames.add(key);

                    String configJsonStr = this.generalConfigs.get(key);
                    // With no data recorded for the alias, any old blob is removed while the new
                    // version is still saved.
                    if (TextUtils.isEmpty(configJsonStr)) {
                        editor.remove(SP_CONFIGS_PREFIX + key);
                    } else {
                        editor.putString(SP_CONFIGS_PREFIX + key, configJsonStr);
                    }
                }
            }
            editor.commit();

            // 发全局配置更新通知
            if (updateModuleNames.size() > 0) {
                // The caches are rebuilt before the broadcast so receivers read the new models.
                this.buildBillingModels();
                this.buildViewModels();
                Intent intent = new Intent(BROADCAST_ConfigUpdate);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(BROADCAST_EXTRA_UpdateModuleNames, updateModuleNames);
                intent.putExtras(bundle);
                mContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static BGGeneralConfigsDataSource getGeneralConfigsDataSource() {
        return mGeneralConfigsDataSource;
    }
}
