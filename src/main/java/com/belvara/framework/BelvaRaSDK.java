/*
 * Provides the singleton entry point that apps call to unlock a bike, observe locking and lock
 * manually. init must run before getInstance, which otherwise throws; init also binds the BLE
 * service and installs the shared HTTP client. Each unlock, observe or lock call first resolves a
 * merchant user to a member id and token through verifyMerchantUser, reusing tokenCache when it
 * can, and only then hands the request on to UnlockManager or a lock request. Results and errors
 * come back through CallbackManager's lock listener or the caller's callback, and the getters
 * expose the current token, location and settings.
 */
package com.belvara.framework;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.network.http.client.HttpClientHolder;
import com.network.http.client.callback.HttpCallback;
import com.belvara.framework.api.CallbackManager;
import com.belvara.framework.api.LocationAgent;
import com.belvara.framework.api.LockListener;
import com.belvara.framework.api.LockManuallyCallback;
import com.belvara.framework.api.LockManuallyRequest;
import com.belvara.framework.api.UnlockRequest;
import com.belvara.framework.api.VerifyMerchantUserIdCallback;
import com.belvara.framework.ble.BleLockController;
import com.belvara.framework.unlock.UnlockManager;
import com.belvara.framework.request.HandLockRequest;
import com.belvara.framework.request.SystemInfoRequest;
import com.belvara.framework.request.ThirdPartyChannelRequest;
import com.belvara.framework.network.ResultCallback;
import com.belvara.framework.account.DebugLog;
import com.belvara.framework.model.bean.OnlyMessageBean;
import com.belvara.framework.model.bean.ThirdPartyLoginBean;
import com.belvara.framework.model.bean.TokenMemberIdBean;
import com.belvara.utils.CBridge;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * 主接口
 */
public class BelvaRaSDK {


    /**
     * Created once by init and read through getInstance; volatile so the double-checked locking in
     * init publishes a fully built instance.
     */
    private static volatile BelvaRaSDK m_Single = null;
    /**
     * Always the application context, so the singleton does not hold on to an Activity.
     */
    private Context                  context;
    /**
     * Defaults to "product"; setTestEnvironment replaces it with the part of its argument before
     * "*".
     */
    private String                   environment    = "product";
    /**
     * Milliseconds; setUnlockTimeout takes seconds and multiplies by 1000, so 30 gives 30000.
     */
    private long unlockTimeout = 1000 * 60;//60 sec

    /**
     * Set when the key given with the environment matches
     */
    public boolean testMode = false;
    /**
     * Held weakly so the SDK does not keep the caller's location source alive; getLatitude and
     * getLongitude return 0 once it is cleared or if it was never set.
     */
    private WeakReference<LocationAgent> locationRef;


    /**
     * merchantUserId--> Token
     */
    private HashMap<String, TokenMemberIdBean> tokenCache;

    /**
     * The Token of the current user
     */
    private TokenMemberIdBean currentToken;


    /**
     * currentToken starts as an empty bean and every later assignment is non-null, so the token
     * getters never dereference null.
     */
    private BelvaRaSDK(Context context) {
        this.context = context.getApplicationContext();
        tokenCache = new HashMap<>();
        currentToken = new TokenMemberIdBean();
    }

    /**
     * 切换环境：参数形如 "environment*key"，返回 "*" 之前的部分，key 匹配时打开 testMode
     */
    private String parseEnvironment(String environment) {
        if (TextUtils.isEmpty(environment) || !environment.contains("*")) {
            return environment;
        }
        String result = null;
        try {
            // Example: "test*abc" splits into "test" and "abc", and "test" becomes the
            // environment.
            result = environment.split("\\*")[0];
        } catch (Exception e) {
            return environment;
        }
        try {
            // With nothing after the "*", split drops the trailing empty part, index 1 throws and
            // the exception is swallowed, leaving testMode as it was; a match only ever sets
            // testMode to true, never back to false.
            String var = environment.split("\\*")[1];
            if (var.equals(CBridge.getInstance().getVar4())) {
                testMode = true;
            }
        } catch (Exception e) {
        }
        return result;
    }


    private void sendOnlyMessage() {
        // Sent with no callback; verifyMerchantUser calls it only after a fresh network login
        // succeeds.
        new SystemInfoRequest().fetch(null, OnlyMessageBean.class);
    }


    private void lockBike(LockManuallyRequest lockManuallyRequest, final LockManuallyCallback callback) {
        // Reduces the outcome to a boolean: any success is true, any failure code is false, and a
        // null callback simply drops the result.
        new HandLockRequest(lockManuallyRequest.getBikeId())
                .fetch(new ResultCallback<OnlyMessageBean>() {
                    @Override
                    public void onSuccess(OnlyMessageBean result) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }, OnlyMessageBean.class);
    }

    private void verifyMerchantUser(ThirdPartyLoginBean thirdPartyLoginBean, final VerifyMerchantUserIdCallback callback) {
        final String merchantUserId = thirdPartyLoginBean.getMerchantUserId();
        // A cached entry is reused only when it has a positive member id and a non-empty token;
        // otherwise the network login runs.
        TokenMemberIdBean tokenMemberIdBean = tokenCache.get(merchantUserId);
        long oldMemberId = 0;
        String oldToken = null;
        if (tokenMemberIdBean != null) {
            oldMemberId = tokenMemberIdBean.getMemberId();
            oldToken = tokenMemberIdBean.getToken();
        }
        boolean select = oldMemberId > 0
                && !TextUtils.isEmpty(oldToken);
        if (select) {
            currentToken = tokenMemberIdBean;
            // On a cache hit onSuccess runs synchronously, before verifyMerchantUser returns, with
            // no network call.
            callback.onSuccess();
            return;
        }

        ThirdPartyChannelRequest thirdPartyChannelRequest = new ThirdPartyChannelRequest(thirdPartyLoginBean);
        // Every failure path here (transport error, empty body, success false, missing token or
        // member id, unparsable JSON) ends in callback.onFailure.
        thirdPartyChannelRequest.execute(new HttpCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (e != null) {
                    e.printStackTrace();
                }
                callback.onFailure();
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    DebugLog.error(response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean and getJSONObject throw when a key is missing, which lands in
                        // the empty catch and then the onFailure call after it.
                        if (jsonObject.getBoolean("success")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            String token = jsonObject.optString("token");
                            long memberId = jsonObject.optLong("resourceOwnerId");
                            // Example: {"success":true,"data":{"token":"t","resourceOwnerId":7}}
                            // caches member id 7 under the merchant user id and makes it current;
                            // a resourceOwnerId of 0 or an empty token fails.
                            if (!TextUtils.isEmpty(token) && memberId > 0) {
                                // each merchant user gets its own cached bean
                                currentToken = new TokenMemberIdBean();
                                currentToken.setMemberId(memberId);
                                currentToken.setToken(token);
                                currentToken.setMerchantId(thirdPartyLoginBean.getMerchantId());
                                tokenCache.put(merchantUserId, currentToken);
                                callback.onSuccess();
                                sendOnlyMessage();
                                return;
                            }
                        }
                        callback.onFailure();
                        return;
                    } catch (Exception e) {
                    }
                }
                callback.onFailure();
            }
        });

    }

    /**
     * Both coarse and fine location must be granted; below API 23 permissions are granted at
     * install so it reports true, and an exception also leaves it true.
     */
    private boolean hasLocationPermission() {
        boolean hasLocationPermission = true;
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //check permission
                boolean hasCoarseLocationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean hasFineLocationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                hasLocationPermission = hasCoarseLocationPermission && hasFineLocationPermission;
            }
        } catch (Exception e) {
            //ignore
        }
        return hasLocationPermission;
    }

    public static BelvaRaSDK getInstance() {
        if (m_Single == null) {
            throw new IllegalStateException("pls call init() first");
        }
        return m_Single;
    }

    /**
     * Only the first call creates the singleton, but every call binds the BLE service again and
     * installs a new HTTP client with a 10 s connect timeout, 20 s read and write timeouts and no
     * retry on connection failure.
     */
    public static void init(Context context) {
        if (m_Single == null) {
            synchronized (BelvaRaSDK.class) {
                if (m_Single == null) {
                    m_Single = new BelvaRaSDK(context);
                }
            }
        }
        //bindService
        BleLockController.getInstance().bindBleService(context.getApplicationContext());

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();

        HttpClientHolder.initClient(client);
    }


    /**
     * Forgets every cached login, so the next verifyMerchantUser for any merchant user goes to the
     * network; currentToken becomes an empty bean rather than null.
     */
    public void clearToken() {
        currentToken = new TokenMemberIdBean();
        tokenCache.clear();
    }

    public void close() {
        // The BLE stop runs only from API 18 on, the same gate that unlock and setLockObserver
        // apply; the lock listener is then cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            UnlockManager.getInstance().stopBle();
        }
        CallbackManager.getInstance().setLockListener(null);
    }

    public Context getContext() {
        return context;
    }

    public String getEnvironment() {
        return environment;
    }

    public double getLatitude() {
        if (locationRef != null && locationRef.get() != null) {
            return locationRef.get().latitude();
        } else {
            return 0;
        }
    }

    public double getLongitude() {
        if (locationRef != null && locationRef.get() != null) {
            return locationRef.get().longitude();
        } else {
            return 0;
        }
    }

    /**
     * Reads currentToken, which reflects the most recent successful verifyMerchantUser or
     * clearToken.
     */
    public long getMemberId() {
        return currentToken.getMemberId();
    }

    public String getMerchantId() {
        return currentToken.getMerchantId();
    }

    public String getToken() {
        return currentToken.getToken();
    }

    public long getUnlockTimeout() {
        return unlockTimeout;
    }


    /**
     * 锁车
     */
    public void lockManually(final LockManuallyRequest request, final LockManuallyCallback callback) {
        //stop the BLE work first
        UnlockManager.getInstance().stopBle();
        // Verification success goes to lockBike; a failed verification reports false without
        // sending any lock request.
        verifyMerchantUser(request.getThirdPartyLoginParams(), new VerifyMerchantUserIdCallback() {
            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onSuccess() {
                lockBike(request, callback);
            }
        });
    }

    /**
     * Returns the text after the first "m=", e.g. "code?m=12345" gives "12345"; input that is
     * empty or lacks "m=" comes back unchanged, and a trailing "m=" gives an empty string.
     */
    public String parseBikeId(String qrCode) {
        if (TextUtils.isEmpty(qrCode) || !qrCode.contains("m=")) {
            return qrCode;
        }
        String result = null;
        try {
            result = qrCode.substring(qrCode.indexOf("m=") + 2);
        } catch (Exception e) {
            return qrCode;
        }
        return result;
    }

    /**
     * 设置锁车时的回调
     *
     * @param listener 锁车回调
     * @param agent    定位开放接口
     */
    public void setLockObserver(final UnlockRequest request, LockListener listener, LocationAgent agent) {
        // The listener and location agent are stored before any check, so they are already in
        // place when CallbackManager reports the -6 or -7 errors below.
        CallbackManager.getInstance().setLockListener(listener);
        locationRef = new WeakReference<>(agent);
        // BLE requires API 18 or later; older devices get error -6 and nothing else runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            CallbackManager.getInstance().onUnlockError("Android version is too low", -6);
            return;
        }
        if (!hasLocationPermission()) {
            CallbackManager.getInstance().onUnlockError("No location permission", -7);
            return;
        }
        // A failed verification reports -5; on success startLock receives the request, which is
        // the only difference from unlock, where startUnlock is called.
        verifyMerchantUser(request.getThirdPartyLoginParams(), new VerifyMerchantUserIdCallback() {
            @Override
            public void onFailure() {
                CallbackManager.getInstance().onUnlockError("merchant user id verified failed", -5);
            }

            @Override
            public void onSuccess() {
                UnlockManager.getInstance().startLock(request);
            }
        });
    }

    /**
     * 切换环境
     */
    public void setTestEnvironment(String environment) {
        this.environment = parseEnvironment(environment);
    }

    public void setUnlockTimeout(int sec) {
        unlockTimeout = sec * 1000;
    }

    /**
     * start unlock
     */
    public void unlock(final UnlockRequest request, LockListener listener, LocationAgent agent) {
        // Same order as setLockObserver: register the listener and agent, gate on API 18 (-6) and
        // location permission (-7), verify the merchant user (-5 on failure), then start the
        // unlock.
        CallbackManager.getInstance().setLockListener(listener);
        locationRef = new WeakReference<>(agent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            CallbackManager.getInstance().onUnlockError("Android version is too low", -6);
            return;
        }
        if (!hasLocationPermission()) {
            CallbackManager.getInstance().onUnlockError("No location permission", -7);
            return;
        }
        verifyMerchantUser(request.getThirdPartyLoginParams(), new VerifyMerchantUserIdCallback() {
            @Override
            public void onFailure() {
                CallbackManager.getInstance().onUnlockError("merchant user id verified failed", -5);
            }

            @Override
            public void onSuccess() {
                UnlockManager.getInstance().startUnlock(request);
            }
        });
    }


}
