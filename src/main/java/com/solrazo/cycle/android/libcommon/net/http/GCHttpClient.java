/*
 * Sends app HTTP requests through one Volley queue and turns each JSON reply into typed callbacks
 * on a GCHttpRequestListener. addRequest builds either a form request or a multipart request from
 * the GCBaseHttpRequest, gives it a random id and records it in three maps, optionally under a
 * group key. The response listener branches on errorCode: 0 is success, 2000 and 2001 are token
 * failures, and anything else is a server error. The request's failure-process bit flags decide
 * whether a toast or a logout broadcast goes with each failure. Both listeners finish by dropping
 * the id's map entries; cancelRequest and cancelAllRequestGroupKey cancel in-flight requests by id
 * or by group.
 */
package com.solrazo.cycle.android.libcommon.net.http;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrazo.cycle.android.libcommon.GCBaseApplication;
import com.solrazo.cycle.android.libcommon.R;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtil;
import com.solrazo.cycle.android.libcommon.utils.JsonLogUtil;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class GCHttpClient {
  /**
   * Lazily created by getInstance and then reused for the life of the process.
   */
  public static GCHttpClient mInstance;
  /**
   * Volley queue with NoCache and a HurlStack network, so nothing is read from or written to a
   * response cache.
   */
  private RequestQueue mRequestQueue;
  /**
   * The three maps below are keyed by the UUID string that addRequest returns; this one holds the
   * Volley request so it can be cancelled.
   */
  private Map<String, Request<String>> mRequestOperationMap;
  private Map<String, GCBaseHttpRequest> mRequestMap;
  /**
   * Group key to the ids added under it; a group's list can be left empty after its ids finish.
   */
  private Map<String, List<String>> mRequestGroupMap;


  private GCHttpClient() {
    mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
    // Without start() the queue's dispatcher threads never run, and added requests are never sent.
    mRequestQueue.start();
    mRequestOperationMap = new HashMap<String, Request<String>>();
    mRequestMap = new HashMap<String, GCBaseHttpRequest>();
    mRequestGroupMap = new HashMap<String, List<String>>();
  }

  /**
   * Synchronized so that concurrent first calls cannot build two queues.
   */
  public static synchronized GCHttpClient getInstance() {
    if (mInstance == null) {
      mInstance = new GCHttpClient();
    }
    return mInstance;
  }

  public String addRequest(final GCBaseHttpRequest request) {
    return addRequest(request, null);
  }

  /**
   * Returns the new request id; pass it to cancelRequest, or pass the same requestGroupKey to
   * cancelAllRequestGroupKey to cancel the whole group.
   */
  public String addRequest(final GCBaseHttpRequest request, final String requestGroupKey) {
    final String requestId = UUID.randomUUID().toString();
    int httpType = request.httpMethod();
    String url = request.getRequestModel().requestURL();
    Response.Listener<String> listener = new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        // Outside DEBUG the body is decoded with CryptoUtil before JSON parsing; in DEBUG the raw
        // text is parsed and logged.
        if (!GCNetworkConfig.DEBUG) {
          response = CryptoUtil.decodeHttpStr(response);
        }
        if (GCNetworkConfig.DEBUG) {
          JsonLogUtil.Log("HttpResponse", request.getRequestModel().requestURL(), response);
        }
        // failure-process flags: BUSINESS toasts a server error, TOKEN_TIMEOUT logs out on a token error, INVALID_DATA toasts invalid data
        try {
          JSONObject resultJsonObject = new JSONObject(response);
          if (resultJsonObject.getInt("errorCode") == 0) {
            // The payload string the request model extracts from the reply; it decides which
            // success callback pair is used.
            String objectToTrans = request.getRequestModel().getObjectToTrans(resultJsonObject);
            // Dispatch order: a non-null associatedModel gives onSuccess with a GCBaseBean, else a
            // non-null associatedRetMapType gives onSuccessObjectMap, else the payload is read as
            // a flat string map. E.g. payload {"a":"1"} with neither set gives
            // onSuccessStringMap({a=1}).
            if (request.getRequestModel().associatedModel() == null) {
              if (request.getRequestModel().associatedRetMapType() == null) {
                // A null payload counts as success with a null map only when the model allows
                // empty data.
                if (objectToTrans == null && request.getRequestModel().allowEmptyResponseData()) {
                  if (request.getRequestModel().getRequestListener() != null) {
                    request.getRequestModel().getRequestListener().onSuccessStringMap(null);
                    request.getRequestModel().getRequestListener().onSuccessStringMap(null,
                            request.getRequestModel().getExtraInfo(resultJsonObject));
                  }
                } else {
                  // Gson returns null for a null string, so a null payload that is not allowed
                  // falls to the invalid-data failure below.
                  Map<String, String> retMap = new Gson().fromJson(objectToTrans,
                          new TypeToken<Map<String, String>>() {
                          }.getType());
                  if (retMap != null) {
                    if (request.getRequestModel().getRequestListener() != null) {
                      // Every success calls the one-argument overload first, then the overload
                      // with extra info taken from the full reply.
                      request.getRequestModel().getRequestListener().onSuccessStringMap(retMap);
                      request.getRequestModel().getRequestListener().onSuccessStringMap(retMap,
                              request.getRequestModel() .getExtraInfo(resultJsonObject));
                    }
                  } else {
                    // ERROR_INVALID_DATA is the local code for success data that cannot be used. It is also
                    // sent for any exception while handling the response.
                    if ((request.getRequestModel().getDefaultFailureProcess()
                            & GCBaseHttpRequestModel.ErrorHandleType.INVALID_DATA) != 0) {
                      ToastUtil.showToastGravity(R.string.tv_net_invalid_data);
                    }
                    if (request.getRequestModel().getRequestListener() != null) {
                      request.getRequestModel().getRequestListener()
                              .onFailure(GCBaseHttpRequest.ERROR_INVALID_DATA,
                                      GCBaseApplication.getInstance().getString(R.string.tv_net_invalid_data));
                    }
                  }
                }
              } else {
                if (objectToTrans == null && request.getRequestModel().allowEmptyResponseData()) {
                  if (request.getRequestModel().getRequestListener() != null) {
                    request.getRequestModel().getRequestListener().onSuccessObjectMap(null);
                    request.getRequestModel().getRequestListener().onSuccessObjectMap(null,
                            request.requestModel.getExtraInfo(resultJsonObject));
                  }
                } else {

                  Map<String, Object> resultMap;
                  // Parsed with the model's own Type, so nested values can be any object Gson
                  // produces.
                  resultMap = new Gson().fromJson(objectToTrans,
                          request.requestModel.associatedRetMapType());
                  // A null parse result is still delivered as success (with null) when empty data
                  // is allowed.
                  if (resultMap == null && !request.getRequestModel().allowEmptyResponseData()) {
                    if ((request.getRequestModel().getDefaultFailureProcess()
                            & GCBaseHttpRequestModel.ErrorHandleType.INVALID_DATA) != 0) {
                      ToastUtil.showToastGravity(R.string.tv_net_invalid_data);
                    }
                    if (request.getRequestModel().getRequestListener() != null) {
                      request.getRequestModel().getRequestListener()
                              .onFailure(GCBaseHttpRequest.ERROR_INVALID_DATA,
                                      GCBaseApplication.getInstance().getString(R.string.tv_net_invalid_data));
                    }
                  } else {
                    if (request.getRequestModel().getRequestListener() != null) {
                      request.getRequestModel().getRequestListener().onSuccessObjectMap(resultMap);
                      request.getRequestModel().getRequestListener().onSuccessObjectMap(resultMap,
                              request.requestModel.getExtraInfo(resultJsonObject));
                    }
                  }
                }
              }
            } else {
              if (objectToTrans == null && request.getRequestModel().allowEmptyResponseData()) {
                if (request.getRequestModel().getRequestListener() != null) {
                  request.getRequestModel().getRequestListener().onSuccess(null);
                  request.getRequestModel().getRequestListener().onSuccess(null,
                          request.requestModel.getExtraInfo(resultJsonObject));
                }
              } else {
                // The request subclass turns the payload into its bean; a null result fails unless
                // empty data is allowed.
                GCBaseBean responseData = request.transResponseDataToModel(objectToTrans);
                if (responseData == null && !request.getRequestModel().allowEmptyResponseData()) {
                  if ((request.getRequestModel().getDefaultFailureProcess()
                          & GCBaseHttpRequestModel.ErrorHandleType.INVALID_DATA) != 0) {
                    ToastUtil.showToastGravity(R.string.tv_net_invalid_data);
                  }
                  if (request.getRequestModel().getRequestListener() != null) {
                    request.getRequestModel().getRequestListener()
                            .onFailure(GCBaseHttpRequest.ERROR_INVALID_DATA,
                                    GCBaseApplication.getInstance().getString(R.string.tv_net_invalid_data));
                  }
                } else {
                  if (request.getRequestModel().getRequestListener() != null) {
                    request.getRequestModel().getRequestListener().onSuccess(responseData);
                    request.getRequestModel().getRequestListener().onSuccess(responseData,
                            request.requestModel.getExtraInfo(resultJsonObject));
                  }
                }
              }
            }
          } else if (resultJsonObject.getInt("errorCode") == 2000
                  || resultJsonObject.getInt("errorCode") == 2001) {
            // token error or timeout
            if ((request.getRequestModel().getDefaultFailureProcess()
                    & GCBaseHttpRequestModel.ErrorHandleType.TOKEN_TIMEOUT) != 0) {
              // Sent only when the TOKEN_TIMEOUT flag is set; stored user info is cleared and the
              // broadcast stays inside the app process.
              Intent it = new Intent(GCUserInfoManager.BROADCAST_Logout);
              it.putExtra(GCUserInfoManager.BROADCAST_EXTRA_Logout_Token_Timeout, true);
              // The account email is attached only when the stored email is non-empty.
              if (!TextUtils.isEmpty(GCUserInfoManager.getInstance().getUserInfoFromLocal().getEmail())) {
                it.putExtra(GCUserInfoManager.BROADCAST_EXTRA_Logout_Account, GCUserInfoManager.getInstance().getUserInfoFromLocal().getEmail());
              }
              GCUserInfoManager.getInstance().clearUserInfo();
              LocalBroadcastManager.getInstance(GCBaseApplication.getInstance()).sendBroadcast(it);
            }
            // Both 2000 and 2001 reach the listener as ERROR_TOKEN_TIMEOUT, whether or not the logout broadcast
            // was sent.
            if (request.getRequestModel().getRequestListener() != null) {
              request.getRequestModel().getRequestListener()
                      .onFailure(GCBaseHttpRequest.ERROR_TOKEN_TIMEOUT,
                              resultJsonObject.getString("errorMsg"));
            }
          } else {
            // Any other non-zero code is passed through unchanged with the server's errorMsg; e.g.
            // errorCode 1003 gives onFailure(1003, errorMsg), toasted only with the BUSINESS flag.
            if ((request.getRequestModel().getDefaultFailureProcess()
                    & GCBaseHttpRequestModel.ErrorHandleType.BUSINESS) != 0) {
              ToastUtil.showToastGravity(resultJsonObject.getString("errorMsg"));
            }
            if (request.getRequestModel().getRequestListener() != null) {
              request.getRequestModel().getRequestListener()
                      .onFailure(resultJsonObject.getInt("errorCode"),
                              resultJsonObject.getString("errorMsg"));
            }
          }
        } catch (Exception
                e) {
          // Reached on malformed JSON, a missing errorCode or errorMsg, and exceptions thrown by
          // listener callbacks. So a throwing success callback can be followed by onFailure(ERROR_INVALID_DATA).
          if ((request.getRequestModel().getDefaultFailureProcess()
                  & GCBaseHttpRequestModel.ErrorHandleType.INVALID_DATA) != 0) {
            ToastUtil.showToastGravity(R.string.tv_net_invalid_data);
          }
          if (request.getRequestModel().getRequestListener() != null) {
            request.getRequestModel().getRequestListener()
                    .onFailure(GCBaseHttpRequest.ERROR_INVALID_DATA,
                            GCBaseApplication.getInstance().getString(R.string.tv_net_invalid_data));
          }
          e.printStackTrace();
        }
        // Runs after every branch, including the catch, so the id is released however the reply
        // was handled.
        removeReferences(requestId, requestGroupKey);
      }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        // NETWORK_TIMEOUT: toast on network failure
        if ((request.getRequestModel().getDefaultFailureProcess()
                & GCBaseHttpRequestModel.ErrorHandleType.NETWORK_TIMEOUT) != 0) {
          ToastUtil.showToastGravity(R.string.tv_net_network_connection_failure);
        }
        // Every VolleyError, including timeouts and HTTP error statuses, reaches the listener as
        // ERROR_NETWORK_TIMEOUT.
        if (request.getRequestModel().getRequestListener() != null) {
          request.getRequestModel().getRequestListener()
                  .onFailure(GCBaseHttpRequest.ERROR_NETWORK_TIMEOUT,
                          GCBaseApplication.getInstance().getString(R.string.tv_net_network_connection_failure));
        }
        // Failed requests also release their id; Volley does not retry them because the retry
        // policy below allows zero retries.
        removeReferences(requestId, requestGroupKey);
      }

    };
    Request<String> requestOperation = null;
    // A null or empty file list gives a form-encoded StringRequest; any file bytes switch to
    // multipart.
    if (request.requestModel.fileParams() == null || request.requestModel.fileParams().size() <= 0) {
      requestOperation = new StringRequest(httpType, url, listener, errorListener) {
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
          // A non-null map from the request subclass is sent as-is, skipping the JSON envelope,
          // the logging and the encoding.
          Map<String, String> paramMap = request.constructRequestParams();
          if (paramMap != null) {
            return paramMap;
          }
          // Builds the envelope: rootParams {token:t} with dataParams {id:5} becomes
          // {"token":"t","data":{"id":5}}. A "data" key already in rootParams is overwritten.
          JSONObject rootJSONObject = new JSONObject(request.getRequestModel().rootParams());
          if (request.getRequestModel().dataParams() != null) {
            JSONObject dataJSONObject = new JSONObject(request.getRequestModel().dataParams());
            try {
              rootJSONObject.put("data", dataJSONObject);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          Map<String, String> params = new HashMap<String, String>();
          if ( GCNetworkConfig.DEBUG) {
            JsonLogUtil.Log("HttpRequest", request.getRequestModel().requestURL(),
                    rootJSONObject.toString());
          }
          String strData = rootJSONObject.toString();
          // The whole envelope goes out as one form field named data, plain in DEBUG and encoded
          // otherwise.
          params.put("data", GCNetworkConfig.DEBUG ? strData : CryptoUtil.encodeHttpStr(strData));
          return params;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          // Replaces the base headers entirely; the only header tells the server whether the body
          // is encoded.
          Map<String, String> headers = new HashMap<String, String>();

          if ( GCNetworkConfig.DEBUG) {
            headers.put("X-Unencrypted", "true");
          } else {
            headers.put("X-Unencrypted", "false");
          }

          return headers;
        }
      };
    } else {
      // Overrides the multipart class's own getHeaders with the same single header.
      requestOperation = new VolleyMultipartRequest(httpType, url, listener, errorListener, request) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          Map<String, String> headers = new HashMap<String, String>();

          if ( GCNetworkConfig.DEBUG) {
            headers.put("X-Unencrypted", "true");
          } else {
            headers.put("X-Unencrypted", "false");
          }

          return headers;
        }
      };
    }

    // A 30-second socket timeout, zero retries and a backoff multiplier of 1, so one attempt then
    // a single error callback.
    requestOperation.setRetryPolicy(new DefaultRetryPolicy(
            30000,
            0,
            1.0F
    ));
    requestOperation.setShouldCache(false);
    // Volley's default delivery posts callbacks to the main thread, so when addRequest runs there
    // the map entries below exist before either listener can remove them.
    mRequestQueue.add(requestOperation);
    mRequestMap.put(requestId, request);
    mRequestOperationMap.put(requestId, requestOperation);

    // The first id under a new key creates its list; later ids are appended.
    if (requestGroupKey != null) {
      if (mRequestGroupMap.containsKey(requestGroupKey)) {
        mRequestGroupMap.get(requestGroupKey).add(requestId);
      } else {
        mRequestGroupMap.put(requestGroupKey, new ArrayList<String>());
        mRequestGroupMap.get(requestGroupKey).add(requestId);
      }
    }
    return requestId;
  }

  /**
   * Volley does not deliver a cancelled request, so neither listener runs and the listener gets no
   * callback. An unknown id changes nothing.
   */
  public void cancelRequest(String requestId) {
    if (mRequestOperationMap.containsKey(requestId)) {
      Request<String> operation = mRequestOperationMap.get(requestId);
      operation.cancel();
      mRequestOperationMap.remove(requestId);
    }
    if (mRequestMap.containsKey(requestId)) {
      mRequestMap.remove(requestId);
    }
    // Stops at the first group holding the id; the group's list stays even if it becomes empty.
    for (String key : mRequestGroupMap.keySet()) {
      if (mRequestGroupMap.get(key).contains(requestId)) {
        mRequestGroupMap.get(key).remove(requestId);
        break;
      }
    }
  }

  /**
   * Cancels each id still tracked under the key, then drops the key itself. An unknown key is
   * ignored.
   */
  public void cancelAllRequestGroupKey(String requestGroupKey) {
    if (mRequestGroupMap.containsKey(requestGroupKey)) {
      for (String requestId : mRequestGroupMap.get(requestGroupKey)) {
        if (mRequestOperationMap.containsKey(requestId)) {
          Request<String> operation = mRequestOperationMap.get(requestId);
          operation.cancel();
          mRequestOperationMap.remove(requestId);
        }
        if (mRequestMap.containsKey(requestId)) {
          mRequestMap.remove(requestId);
        }
      }
      mRequestGroupMap.remove(requestGroupKey);
    }
  }

  /**
   * Forgets the id without cancelling anything; called once a reply or error has been handled.
   */
  private void removeReferences(String requestId, String requestGroupKey) {
    if (mRequestMap.containsKey(requestId)) {
      mRequestMap.remove(requestId);
    }
    if (mRequestOperationMap.containsKey(requestId)) {
      mRequestOperationMap.remove(requestId);
    }
    if (requestGroupKey != null && mRequestGroupMap.containsKey(requestGroupKey) &&
            mRequestGroupMap.get(requestGroupKey).contains(requestId)) {
      mRequestGroupMap.get(requestGroupKey).remove(requestId);
    }
  }
}
