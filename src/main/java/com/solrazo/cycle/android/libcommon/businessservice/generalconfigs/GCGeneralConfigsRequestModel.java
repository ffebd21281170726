/*
 * Describes the general-config HTTP request: its URL, the parameters it sends and the type its
 * response is parsed into. The parameters carry the client's coordinates when known. They also
 * carry, for each alias registered in the manager, the version stored locally, so the reply can be
 * compared against what is already saved.
 */
package com.solrazo.cycle.android.libcommon.businessservice.generalconfigs;

import com.google.gson.reflect.TypeToken;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequestModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GCGeneralConfigsRequestModel extends GCBaseHttpRequestModel {

    public GCGeneralConfigsRequestModel() {
        this.defaultFailureProcess = 0;
    }

    @Override
    public String requestURL() {
        return GCNetworkConfig.HTTP_URL + "/MKcore/configs/generalConfig";
    }

    @SuppressWarnings("serial")
    @Override
    public Map<String, Object> dataParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Coordinates are added only when a data source exists and both values are non-zero, so a
        // point with either coordinate exactly 0 sends neither.
        if (GCGeneralConfigsManager.getGeneralConfigsDataSource() != null) {
            if (GCGeneralConfigsManager.getGeneralConfigsDataSource().getLongitude() != 0 &&
                    GCGeneralConfigsManager.getGeneralConfigsDataSource().getLatitude() != 0) {
                params.put("longitude", GCGeneralConfigsManager.getGeneralConfigsDataSource().getLongitude());
                params.put("latitude", GCGeneralConfigsManager.getGeneralConfigsDataSource().getLatitude());
            }
        }

        // getInstance throws IllegalStateException before the manager is initialized, so
        // parameters can only be built after initializeInstance.
        GCGeneralConfigsManager sharedConfigsManager = GCGeneralConfigsManager.getInstance();
        for (String moduleAlias : GCGeneralConfigsManager.GENERALCONFIGS) {
            params.put(moduleAlias, sharedConfigsManager.getConfigVersionWithModuleAlias(moduleAlias));
        }

        return params;
    }

    @SuppressWarnings("serial")
    @Override
    public Type associatedRetMapType() {
        return new TypeToken<Map<String, Map<String, ?>>>() {
        }.getType();
    }
}
