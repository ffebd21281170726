/*
 * Describes the HTTP request for the user state endpoint. It overrides GCBaseHttpRequestModel to
 * supply the URL, a body that always holds scene set to 2, and GCUseStateBean as the type the
 * reply is mapped onto.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.bean.GCUseStateBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.util.HashMap;
import java.util.Map;

public class GCUseStateRequestModel extends GCBaseHttpRequestModel {

  public GCUseStateRequestModel() {
    super();
    // Selects the base class's TOKEN_TIMEOUT failure handling for this request.
    defaultFailureProcess = ErrorHandleType.TOKEN_TIMEOUT;
  }

  @Override protected Class<? extends GCBaseBean> associatedModel() {
    return GCUseStateBean.class;
  }

  @Override public String requestURL() {
    return GCNetworkConfig.HTTP_URL + "/MKcore/user/state";
  }

  @Override public Map<String, Object> dataParams() {
    HashMap<String, Object> params = new HashMap<>();
    params.put("scene", 2);
    return params;
  }
}
