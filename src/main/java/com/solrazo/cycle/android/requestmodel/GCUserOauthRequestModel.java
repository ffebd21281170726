/*
 * Builds the OAuth login request for the user endpoint from an access token and a refresh token
 * given at construction, and maps the reply onto GCUserInfoBean. dataParams always sends both
 * tokens. It adds the current longitude and latitude only when the map service has a location.
 */
package com.solrazo.cycle.android.requestmodel;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;
import com.solrazo.cycle.android.libmap.GCBaseMapService;

import java.util.HashMap;
import java.util.Map;

public class GCUserOauthRequestModel extends GCBaseHttpRequestModel {

  private String accessToken;
  private String refreshToken;

  public GCUserOauthRequestModel(String accessToken, String refreshToken) {
    super();
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    // Selects the base class's ALL_EXCEPT_BUSINESS failure handling for this request.
    defaultFailureProcess = ErrorHandleType.ALL_EXCEPT_BUSINESS;
  }

  @Override public String requestURL() {
    return GCNetworkConfig.HTTP_URL + "/MKcore/user/userOauth";
  }

  /**
   * A null token is still put into the map under its key, because HashMap accepts null values.
   */
  @Override public Map<String, Object> dataParams() {
    HashMap<String, Object> params = new HashMap<>();
    params.put("accessToken", accessToken);

    params.put("refreshToken", refreshToken);

    // Location is optional: with no current location both coordinate keys are left out rather than
    // sent empty. The location is fetched again for each coordinate.
    if (GCBaseMapService.getMapService().getCurLocation() != null) {
      params.put("longitude", GCBaseMapService.getMapService().getCurLocation().getLongitude());
      params.put("latitude", GCBaseMapService.getMapService().getCurLocation().getLatitude());
    }
    return params;
  }

  @Override protected Class<? extends GCBaseBean> associatedModel() {
    return GCUserInfoBean.class;
  }


}
