/*
 * Client for a bike-lock service. Each request method builds a JSON object, encrypts it with a
 * fresh 16-character seed and posts it as a form body through doPostReq, which hands the reply to
 * a stored RequestCallback. Unlocking runs createOrder; unlockRequestCallback then reads the order
 * status and, while it is pending, schedules SyncHandler messages that query the status endpoint
 * again every two seconds until a final status, an error or the retry cap. The singleton keeps the
 * current order, the retry counter and the listeners in instance fields, so overlapping calls
 * replace each other's listeners. init must run before any request.
 */
package com.ralredex.openlock.admin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralredex.openlock.util.CryptoUtil2;
import com.ralredex.openlock.util.RequestEncryptor;
import com.ralredex.openlock.callback.GrabError;
import com.ralredex.openlock.callback.LockListener;
import com.ralredex.openlock.callback.LockManuallyCallback;
import com.ralredex.openlock.callback.OngoingListener;
import com.ralredex.openlock.http.ApiUrls;
import com.ralredex.openlock.http.HttpCallback;
import com.ralredex.openlock.http.HttpHelper;
import com.ralredex.openlock.http.resp.GrabOrder;
import com.ralredex.openlock.request.LockManuallyRequest;
import com.ralredex.openlock.request.OngoingRequest;
import com.ralredex.openlock.request.RequestCallback;
import com.ralredex.openlock.request.SearchBikeRequest;
import com.ralredex.openlock.request.StatusRequest;
import com.ralredex.openlock.request.UnlockRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AnyBikeSDK {

    private static final String TAG = "AnyBikeSDK";
    /**
     * Host and port chosen by setTestEnvironment; being static, they are shared by every user of
     * the class.
     */
    public static String ip;
    public static String port;
    private RequestEncryptor mEncryptor;
    private Context mContext;
    private static final int MSG_SYNC_2_SECOND = 3001;
    private static final int MSG_SYNC_10_SECOND = 3002;
    private static volatile AnyBikeSDK anyBikeSDK = null;
    /**
     * Poll counter: set to 1 when an unlock or observer starts, raised by each two-second poll,
     * and reset to 0 once a final result is handled, which also keeps a second success report from
     * firing.
     */
    int tryCount;
    private static final int DELAY_10_SECOND = 10 * 1000;
    private static final int DELAY_2_SECOND = 2 * 1000;
    LockListener lockListener;
    OngoingListener ongoingListener;
    LockManuallyCallback lockManuallyCallback;
    /**
     * Latest order sent by the server, replaced by each successful create, status or ongoing
     * reply; SyncHandler reads its order number for the next poll.
     */
    GrabOrder grabOrder;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance; that thread needs a Looper, and the polls run on it.
     */
    Handler syncHandler = new SyncHandler();

    // Re-queries the current order's status when a polling message fires.
    private class SyncHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The order number comes from grabOrder, which the reply that scheduled this message
            // has already set.
            StatusRequest request = new StatusRequest
                    .Builder()
                    .outTradeNo(grabOrder.getOrderNo())
                    .build();
            Log.e(TAG, "SyncHandler - handlemessagec= " + msg.what);
            switch (msg.what) {
                case MSG_SYNC_2_SECOND:
                    // The counter rises before the request is sent, so the cap in
                    // unlockRequestCallback counts the polls actually made.
                    tryCount++;
                    checkStatus(request, unlockRequestCallback);
                    break;

                // The ten-second message polls without raising tryCount, so the retry cap does not
                // limit it.
                case MSG_SYNC_10_SECOND:
                    checkStatus(request, unlockRequestCallback);
                    break;
            }

        }
    }

    private AnyBikeSDK() {
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static AnyBikeSDK getInstance() {
        if (anyBikeSDK == null) {
            synchronized (AnyBikeSDK.class) {
                if (anyBikeSDK == null) {
                    anyBikeSDK = new AnyBikeSDK();
                }
            }
        }
        return anyBikeSDK;
    }

    /**
     * Must run before any request method, since the request methods encrypt with mEncryptor and
     * doPostReq hands mContext to HttpHelper.
     */
    public void init(Context context) {
        mContext = context;
        mEncryptor = RequestEncryptor.getInstance();
    }

    /**
     * Only the keys dev, test, pre and product change ip and port; any other value leaves the
     * earlier ones in place, and a null env throws.
     */
    public void setTestEnvironment(String env) {

        if (env.equals("dev")) {
            ip = "appgw.dev.service.example";
            port = "443";
        } else if (env.equals("test")) {
            ip = "appgw.test.service.example";
            port = "443";
        } else if (env.equals("pre")) {
            ip = "appgw.service.example";
            port = "443";
        } else if (env.equals("product")) {
            ip = "appgw.main.service.example";
            port = "443";
        }
    }

    /**
     * Used by every request method: transport failures and unsuccessful or empty HTTP replies all
     * end in requestFailed, so each callback has a single failure path.
     */
    private void doPostReq(final String url, RequestBody body, final RequestCallback requestCallback) {

        {
            Log.e(TAG, "url =" + url);
            HttpHelper.getInstance(mContext).post(url, body, new HttpCallback() {

                @Override
                public void success(Response response) {
                    String responseBody = null;
                    try {
                        responseBody = response.body().string();
                        Log.e(TAG, "success:MSG2=" + responseBody);
                        // Non-2xx codes and empty bodies both go to requestFailed with the body
                        // text. The body is read once into responseBody because an OkHttp response
                        // body can only be consumed once.
                        if (response.isSuccessful() && !responseBody.isEmpty()) {
                            Log.e(TAG, "real success:MSG2=" + responseBody);
                            requestCallback.requestSuccess(responseBody);
                        } else {
                            requestCallback.requestFailed(responseBody);
                        }
                    } catch (IOException e) {

                        e.printStackTrace();
                        // The body could not be read, so the callback gets the exception message
                        // in place of a body.
                        requestCallback.requestFailed(e.getMessage());
                    }
                }

                @Override
                public void failure(Exception e, String msg) {
                    Log.e(TAG, "failure:MSG=" + msg);

                    requestCallback.requestFailed(msg);
                }
            });
        }
    }

    /**
     * tryCount starts at 1 so that a status 1 in the createOrder reply is reported as a success;
     * the listener replaces any earlier one.
     */
    public void unlock(UnlockRequest unlockRequest, LockListener lockListener) {
        this.lockListener = lockListener;
        tryCount = 1;
        createOrder(unlockRequest);

    }

    /**
     * Handles both the create-order reply and every status poll, since SyncHandler passes this
     * same callback to checkStatus.
     */
    private RequestCallback unlockRequestCallback = new RequestCallback() {
        @Override
        public void requestSuccess(String responseBody) {
            JSONObject jsonObject = JSON.parseObject(responseBody);
            // The reply must carry a success field, and only the text true counts as success; a
            // missing field throws.
            boolean success = jsonObject.get("success").toString().equals("true");
            if (success) {

                grabOrder = jsonObject.getObject("data", GrabOrder.class);
                // Cases are handled as pending (0), unlocked (1), locked (3) and unsupported (4),
                // going by the listener call each one makes.
                switch (grabOrder.getStatus()) {
                    case 0:
                        // If a poll is already queued, another reply has scheduled the next check,
                        // so this one adds none and only one two-second chain runs.
                        if (syncHandler.hasMessages(MSG_SYNC_2_SECOND)) {
                            break;
                        }
                        // Example: unlock sets 1 and each poll raises it before sending, so the
                        // reply to the poll that set 16 ends the wait, after 15 polls or about 30
                        // seconds plus request time.
                        if (tryCount > 15) {
                            tryCount = 0;
                            lockListener.onUnlockFailed(GrabError.UNLOCK_ERROR_TIME_OUT);
                            break;
                        }
                        syncHandler.sendEmptyMessageDelayed(MSG_SYNC_2_SECOND, DELAY_2_SECOND);

                        break;
                    case 1:
                        // Every final reply leaves tryCount at 0, so further status 1 replies in
                        // the same run do not report success again.
                        if (tryCount != 0) {
                            lockListener.onUnlockSuccess(grabOrder.getOrderNo());
                        }

                        tryCount = 0;
                        // Queued two-second polls are dropped only when no ten-second poll is
                        // queued.
                        if (syncHandler.hasMessages(MSG_SYNC_10_SECOND)) {
                        } else {
                            syncHandler.removeMessages(MSG_SYNC_2_SECOND);
                        }

                        break;
                    case 2:
                        tryCount = 0;

                        break;
                    case 3:
                        // A locked order ends the run; the listener receives the whole GrabOrder.
                        tryCount = 0;
                        lockListener.onLocked(grabOrder);

                        break;
                    case 4:
                        tryCount = 0;
                        lockListener.onUnlockFailed(GrabError.UNLOCK_ERROR_LOCK_UNSUP_PORTED);

                        break;
                    default:
                        tryCount = 0;
                        Log.e(TAG, "getstatus unknown state");
                        break;
                }


            } else {
                // A rejected reply must carry errcode. The counter and queued polls are cleared
                // first, then known codes map to specific errors and any other code maps to
                // UNLOCK_OTHER_ERROR.
                int errcode = jsonObject.getInteger("errcode");
                tryCount = 0;
                syncHandler.removeMessages(MSG_SYNC_2_SECOND);
                switch (errcode) {

                    case 3627:
                        lockListener.onUnlockFailed(GrabError.UNLOCK_ERROR_STILL_RIDING);
                        break;
                    case 3625:
                        lockListener.onUnlockFailed(GrabError.UNLOCK_ERROR_USER_VERIFY_ERROR);
                        break;
                    case 3628:
                        lockListener.onUnlockFailed(GrabError.UNLOCK_ERROR_CMD_ERROR);
                        break;
                    default:
                        lockListener.onUnlockFailed(GrabError.UNLOCK_OTHER_ERROR);
                        break;
                }
            }
            Log.e(TAG, "unlockRequestCallback " + responseBody);
        }

        @Override
        public void requestFailed(String msg) {
            // A transport failure of any request using this callback, polls included, or a poll
            // without an order number stops polling and reports a network error.
            tryCount = 0;
            syncHandler.removeMessages(MSG_SYNC_2_SECOND);
            lockListener.onUnlockFailed(GrabError.UNLOCK_ERROR_INTERNET);
        }
    };

    /**
     * Prepares to follow an existing order. grabOrder must already be set, for example by
     * checkOngoing, or the lookup throws. An empty order number reports OBSERVER_ERROR_NO_ORDER
     * and changes nothing else; otherwise the counter goes back to 1 and queued polls are cleared
     * so a fresh chain can start.
     */
    private void setLockObserver(UnlockRequest unlockRequest, LockListener lockListener) {
        if (grabOrder.getOrderNo().isEmpty()) {
            Log.e(TAG, "please call check ongoing order!");
            lockListener.onUnlockFailed(GrabError.OBSERVER_ERROR_NO_ORDER);
            return;
        }
        tryCount = 1;
        this.lockListener = lockListener;
        syncHandler.removeMessages(MSG_SYNC_10_SECOND);
        syncHandler.removeMessages(MSG_SYNC_2_SECOND);

    }

    /**
     * Any reply whose success is not true, and any transport failure, result in onResult(false).
     */
    private RequestCallback lockManuallyRequestCallback = new RequestCallback() {
        @Override
        public void requestSuccess(String responseBody) {

            JSONObject jsonObject = JSON.parseObject(responseBody);
            boolean success = jsonObject.get("success").toString().equals("true");
            if (success) {
                lockManuallyCallback.onResult(true);
            } else {
                lockManuallyCallback.onResult(false);

            }

        }

        @Override
        public void requestFailed(String msg) {
            lockManuallyCallback.onResult(false);
        }
    };

    /**
     * An empty bike id answers false at once without a request; the callback field is replaced on
     * each call, so only the latest caller hears the result.
     */
    public void lockManually(LockManuallyRequest request, LockManuallyCallback callback) {
        lockManuallyCallback = callback;

        MediaType formType = MediaType.parse("application/x-www-form-urlencoded");
        JSONObject jsonObject = new JSONObject();
        String randomStr = CryptoUtil2.randomString(16);

        if (request.getBikeId().isEmpty()) {
            Log.e(TAG, "bikeNo is empty");
            lockManuallyCallback.onResult(false);
            return;
        } else {
            jsonObject.put("bikeNo", request.getBikeId());
        }
        jsonObject.put("countryCode", request.getCountryCode());
        jsonObject.put("merchantId", request.getMerchantId());
        jsonObject.put("merchantUserId", request.getMerchantUserId());
        jsonObject.put("sign", request.getSign());
        jsonObject.put("userLat", request.getUserLat());
        jsonObject.put("userLng", request.getUserLng());
        jsonObject.put("duration", request.getDuration());
        Log.e(TAG, "bikeNo = " + jsonObject.get("bikeNo") + "  merchantId = " + jsonObject.get("merchantId"));
        Log.e(TAG, "merchantUserId = " + jsonObject.get("merchantUserId") + "  sign = " + jsonObject.get("sign"));


        // The same random string is the encryption input and is sent as seed, so each request
        // carries the value it was encrypted with.
        String encrypted = mEncryptor.encrypt(jsonObject, randomStr);
        try {
            // URL-encoding keeps the values intact inside the form body. The seed holds only
            // letters and digits, so it comes out unchanged; if encoding throws, the raw text is
            // sent.
            encrypted = URLEncoder.encode(encrypted, "utf-8");
            randomStr = URLEncoder.encode(randomStr, "utf-8");//注意这里要UTF8编码
        } catch (Exception e) {
            e.printStackTrace();

        }
        String data = "in=" + encrypted + "&seed=" + randomStr;
        Log.e(TAG, data);

        RequestBody requestBody = RequestBody.create(formType, data);

        doPostReq(ApiUrls.closeOrderUrl, requestBody, lockManuallyRequestCallback);
    }

    /**
     * Posts the order number to the status endpoint and passes the reply to the given callback; an
     * empty order number fails without a network call.
     */
    private void checkStatus(StatusRequest request, RequestCallback requestCallback) {
        MediaType formType = MediaType.parse("application/x-www-form-urlencoded");
        JSONObject jsonObject = new JSONObject();
        String randomStr = CryptoUtil2.randomString(16);

        if (request.getOutTradeNo().isEmpty()) {
            Log.e(TAG, "outTradeNo is empty");
            requestCallback.requestFailed("outTradeNo is empty");
            return;
        } else {
            jsonObject.put("outTradeNo", request.getOutTradeNo());
        }

        String encrypted = mEncryptor.encrypt(jsonObject, randomStr);
        try {
            encrypted = URLEncoder.encode(encrypted, "utf-8");
            randomStr = URLEncoder.encode(randomStr, "utf-8");//注意这里要UTF8编码
        } catch (Exception e) {
            e.printStackTrace();

        }
        String data = "in=" + encrypted + "&seed=" + randomStr;
        Log.e(TAG, data);

        RequestBody requestBody = RequestBody.create(formType, data);
        doPostReq(ApiUrls.orderStatusUrl, requestBody, requestCallback);
    }

    public void close() {
    }

    /**
     * A successful reply also replaces grabOrder, which later polls and setLockObserver read.
     */
    private RequestCallback ongoingRequestCallback = new RequestCallback() {
        @Override
        public void requestSuccess(String responseBody) {
            JSONObject jsonObject = JSON.parseObject(responseBody);
            boolean success = jsonObject.get("success").toString().equals("true");
            if (success) {

                grabOrder = jsonObject.getObject("data", GrabOrder.class);
                ongoingListener.onOngoingSuccess(grabOrder);

            } else {
                ongoingListener.onOngoingFailed(GrabError.UNLOCK_OTHER_ERROR);
            }
        }

        @Override
        public void requestFailed(String msg) {
            ongoingListener.onOngoingFailed(GrabError.UNLOCK_ERROR_INTERNET);
        }
    };

    /**
     * Sends only merchantUserId and merchantId; the listener is stored for ongoingRequestCallback
     * to use.
     */
    private void checkOngoing(OngoingRequest request, OngoingListener ongoingListener) {
        this.ongoingListener = ongoingListener;


        MediaType formType = MediaType.parse("application/x-www-form-urlencoded");
        JSONObject jsonObject = new JSONObject();
        String randomStr = CryptoUtil2.randomString(16);

        jsonObject.put("merchantUserId", request.getMerchantUserId());
        jsonObject.put("merchantId", request.getMerchantId());
        String encrypted = mEncryptor.encrypt(jsonObject, randomStr);
        try {
            encrypted = URLEncoder.encode(encrypted, "utf-8");
            randomStr = URLEncoder.encode(randomStr, "utf-8");//注意这里要UTF8编码
        } catch (Exception e) {
            e.printStackTrace();

        }
        String data = "in=" + encrypted + "&seed=" + randomStr;
        Log.e(TAG, data);

        RequestBody requestBody = RequestBody.create(formType, data);
        doPostReq(ApiUrls.ongoingOrderUrl, requestBody, ongoingRequestCallback);
    }

    /**
     * The caller's callback receives the raw reply; no shared field is changed.
     */
    private void searchBike(SearchBikeRequest searchBikeRequest, RequestCallback requestCallback) {
        MediaType formType = MediaType.parse("application/x-www-form-urlencoded");
        JSONObject jsonObject = new JSONObject();
        String randomStr = CryptoUtil2.randomString(16);


        jsonObject.put("longitude", searchBikeRequest.getLongitude());
        jsonObject.put("latitude", searchBikeRequest.getLatitude());
        jsonObject.put("radius", searchBikeRequest.getDuration());
        String encrypted = mEncryptor.encrypt(jsonObject, randomStr);
        try {
            encrypted = URLEncoder.encode(encrypted, "utf-8");
            randomStr = URLEncoder.encode(randomStr, "utf-8");//注意这里要UTF8编码
        } catch (Exception e) {
            e.printStackTrace();

        }
        String data = "in=" + encrypted + "&seed=" + randomStr;
        Log.e(TAG, data);

        RequestBody requestBody = RequestBody.create(formType, data);
        doPostReq(ApiUrls.searchBikeUrl, requestBody, requestCallback);
    }

    /**
     * An empty bike id reports UNLOCK_OTHER_ERROR to the listener stored by unlock and sends
     * nothing; otherwise the reply goes to unlockRequestCallback, which starts the polling.
     */
    private void createOrder(UnlockRequest unlockRequest) {
        MediaType formType = MediaType.parse("application/x-www-form-urlencoded");
        JSONObject jsonObject = new JSONObject();
        String randomStr = CryptoUtil2.randomString(16);

        if (unlockRequest.getBikeId().isEmpty()) {
            lockListener.onUnlockFailed(GrabError.UNLOCK_OTHER_ERROR);
            return;
        } else {
            jsonObject.put("bikeNo", unlockRequest.getBikeId());
        }
        jsonObject.put("countryCode", unlockRequest.getCountryCode());
        jsonObject.put("merchantId", unlockRequest.getMerchantId());
        jsonObject.put("merchantUserId", unlockRequest.getMerchantUserId());
        jsonObject.put("sign", unlockRequest.getSign());
        jsonObject.put("nickname", unlockRequest.getNickname());
        jsonObject.put("phone", unlockRequest.getPhone());
        jsonObject.put("email", unlockRequest.getEmail());
        jsonObject.put("latitude", unlockRequest.getLatitude());
        jsonObject.put("longitude", unlockRequest.getLongitude());
        Log.e(TAG, "bikeNo = " + jsonObject.get("bikeNo") + "  merchantId = " + jsonObject.get("merchantId"));
        Log.e(TAG, "merchantUserId = " + jsonObject.get("merchantUserId") + "  sign = " + jsonObject.get("sign"));

        String encrypted = mEncryptor.encrypt(jsonObject, randomStr);
        try {
            encrypted = URLEncoder.encode(encrypted, "utf-8");
            randomStr = URLEncoder.encode(randomStr, "utf-8");//注意这里要UTF8编码
        } catch (Exception e) {
            e.printStackTrace();

        }
        String data = "in=" + encrypted + "&seed=" + randomStr;
        Log.e(TAG, data);

        RequestBody requestBody = RequestBody.create(formType, data);
        doPostReq(ApiUrls.createOrderUrl, requestBody, unlockRequestCallback);
    }

    private static String sign(Map params, String secret) {
        return "";
    }
}
