/*
 * Starts HTTP calls from request models and turns response data into beans.
 * startWithModelAndGroupKey checks connectivity, then the model's own input check, then builds the
 * model's request class through reflection, binds the model and queues it on GCHttpClient,
 * returning the client's request ID. Each failure path logs in debug mode, shows a toast only if
 * the model's failure mask has the matching bit, always calls the listener's onFailure with an
 * ERROR_ code, and returns null.
 */
package com.solrazo.cycle.android.libcommon.net.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.solrazo.cycle.android.libcommon.GCBaseApplication;
import com.solrazo.cycle.android.libcommon.R;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.utils.NetworkUtil;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;

import java.util.Map;

public class GCBaseHttpRequest {

    public static final int HTTP_REQUEST_METHOD_GET = 0;
    public static final int HTTP_REQUEST_METHOD_POST = 1;

    /**
     * Sequential codes passed to onFailure. They differ from ErrorHandleType bits: for example,
     * ERROR_NETWORK_NOACESS is 3, while its flag is 8.
     */
    public static final int ERROR_INPUT = 1;
    public static final int ERROR_NETWORK_TIMEOUT = 2;
    public static final int ERROR_NETWORK_NOACESS = 3;
    public static final int ERROR_BUSINESS = 4;
    public static final int ERROR_TOKEN_TIMEOUT = 5;
    public static final int ERROR_INVALID_DATA = 6;
    public static final int ERROR_USER_FREEZE = 7;

    /**
     * Set by startWithModelAndGroupKey right after construction. transResponseDataToModel reads
     * it, so it must be set before parsing.
     */
    protected GCBaseHttpRequestModel requestModel;

    public GCBaseHttpRequestModel getRequestModel() {
        return requestModel;
    }

    public void setRequestModel(GCBaseHttpRequestModel requestModel) {
        this.requestModel = requestModel;
    }

    /**
     * Default that reports nothing parsed; request classes returned by associatedClass can replace
     * it.
     */
    public boolean parseResponse(String responseStr) {
        return false;
    }

    public GCBaseBean transResponseDataToModel(String dataStr) {
        Gson gson = new Gson();
        try {
            // Parses into the bean class the model names. Any Gson exception is printed and turns
            // into null, with a debug log.
            return gson.fromJson(dataStr, requestModel.associatedModel());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (GCNetworkConfig.DEBUG)
            Log.d(GCBaseHttpRequest.class.getName(), "Data解析出错");
        return null;
    }

    public Map<String, String> constructRequestParams() {
        return null;
    }

    public int httpMethod(){
        // POST unless a request class overrides it.
        return HTTP_REQUEST_METHOD_POST;
    }

    public static String startWithModel(GCBaseHttpRequestModel requestModel){
        return startWithModelAndGroupKey(requestModel, null);
    }

    public static String startWithModelAndGroupKey(GCBaseHttpRequestModel requestModel, String groupKey){
        // Checked first, so no request object is created while offline.
        if (!NetworkUtil.isNetworkAvailable(GCBaseApplication.getInstance())) {
            if (GCNetworkConfig.DEBUG)
                Log.d(GCBaseHttpRequest.class.getName(), "网络连接失败，请检查网络设置");
            // Bitwise test of the model's mask. Under the default ALL (254), 254 & 8 is nonzero
            // and a toast shows; the listener below is called either way.
            if ((requestModel.getDefaultFailureProcess() & GCBaseHttpRequestModel.ErrorHandleType.NETWORK_NOACESS) != 0)
                ToastUtil.showToastGravity(R.string.tv_net_network_connection_failure);
            if (requestModel.getRequestListener() != null)
                requestModel.getRequestListener().onFailure(ERROR_NETWORK_NOACESS,
                        GCBaseApplication.getInstance().getString(R.string.tv_net_network_connection_failure));
            return null;
        }

        // The model's validateInputParams hook; the base version always passes.
        if (!requestModel.validateInputParams()) {
            if (GCNetworkConfig.DEBUG)
                Log.d(GCBaseHttpRequest.class.getName(), "参数不合法");
            if ((requestModel.getDefaultFailureProcess() & GCBaseHttpRequestModel.ErrorHandleType.INPUT) != 0)
                ToastUtil.showToastGravity(R.string.tv_net_parameter_not_valid);
            if (requestModel.getRequestListener() != null)
                requestModel.getRequestListener().onFailure(ERROR_INPUT,
                        GCBaseApplication.getInstance().getString(R.string.tv_net_parameter_not_valid));
            return null;
        }

        try {
            // Requires a public no-arg constructor on the request class. A reflection failure, or
            // any exception from addRequest, lands in the catch below and is reported as an input
            // error.
            GCBaseHttpRequest request = requestModel.associatedClass().getConstructor().newInstance();
            request.setRequestModel(requestModel);

            // The returned ID is what cancelRequest takes; groupKey is null when the call came
            // through startWithModel.
            return GCHttpClient.getInstance().addRequest(request, groupKey);
        } catch (Exception e) {
            e.printStackTrace();
            if (GCNetworkConfig.DEBUG)
                Log.d(GCBaseHttpRequest.class.getName(), "参数不合法");
            if ((requestModel.getDefaultFailureProcess() & GCBaseHttpRequestModel.ErrorHandleType.INPUT) != 0)
                ToastUtil.showToastGravity(R.string.tv_net_parameter_not_valid);
            if (requestModel.getRequestListener() != null)
                requestModel.getRequestListener().onFailure(ERROR_INPUT,
                        GCBaseApplication.getInstance().getString(R.string.tv_net_parameter_not_valid));
            return null;
        }
    }

    public static void cancelRequest(String requestID) {
        // Skips null or empty IDs, such as the null returned by a failed start.
        if(!TextUtils.isEmpty(requestID))
            GCHttpClient.getInstance().cancelRequest(requestID);
    }

    public static void cancelAllRequestGroupKey(String groupKey){
        // Empty or null keys are ignored, so ungrouped requests cannot be cancelled this way.
        if(!TextUtils.isEmpty(groupKey))
            GCHttpClient.getInstance().cancelAllRequestGroupKey(groupKey);
    }

}
