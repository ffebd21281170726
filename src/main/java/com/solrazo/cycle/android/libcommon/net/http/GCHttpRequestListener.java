/*
 * Callback base class for HTTP results; each method does nothing until overridden. The client
 * calls one success overload pair per reply, chosen by the request model, or onFailure with a code
 * and message.
 */
package com.solrazo.cycle.android.libcommon.net.http;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.Map;

public class GCHttpRequestListener {

  public void onSuccess(GCBaseBean resultObj) {

  }

  public void onSuccess(GCBaseBean resultObj, Map<String, ?> extraInfo) {
  }

  public void onSuccessStringMap(Map<String, String> resultMap) {

  }

  public void onSuccessStringMap(Map<String, String> resultMap, Map<String, ?> extraInfo) {

  }

  public void onSuccessObjectMap(Map<String, ?> resultMap) {

  }

  public void onSuccessObjectMap(Map<String, ?> resultMap, Map<String, ?> extraInfo) {
  }

  public void onFailure(int errorCode, String errorMsg) {

  }
}
