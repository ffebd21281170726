package com.solrazo.cycle.android.libcommon.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrazo.cycle.android.AppRun;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.requestmodel.GCBindGrabPayResultRequestModel;
import com.solrazo.cycle.android.requestmodel.GCDepositRefundRequestModel;
import com.solrazo.cycle.android.requestmodel.GCOrderDetailRequestModel;
import com.solrazo.cycle.stub.server.BackendStandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * How the backend's replies reach a request's listener (the bean and object-map replies are taken
 * by the sign-in, session and config tests): a String map with the server's time, empty data where
 * the model allows it or not, a business error, a refused token under a model that asks for no
 * logout, and a body that is not the protocol's.
 */
@RunWith(RobolectricTestRunner.class)
public class GCHttpClientTest {

    @After
    public void tearDown() {
        BackendStandIn.stop();
    }

    /** Sends the request and returns what its listener heard: the callback and its arguments. */
    private static List<Object> send(GCBaseHttpRequestModel model) {
        List<Object> heard = new ArrayList<>();
        model.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccess(GCBaseBean bean) {
                heard.addAll(Arrays.asList("bean", bean));
            }

            @Override
            public void onSuccessStringMap(Map<String, String> map, Map<String, ?> extra) {
                heard.addAll(Arrays.asList("map", map, extra.keySet()));
            }

            @Override
            public void onFailure(int code, String message) {
                heard.addAll(Arrays.asList("failure", code, message));
            }
        });
        GCBaseHttpRequest.startWithModel(model);
        AppRun.waitFor(() -> !heard.isEmpty());
        return heard;
    }

    @Test
    public void repliesReachTheListenerByTheirShape() throws IOException {
        BackendStandIn.start();
        String token = AppRun.signIn("grab-rider");
        String invalid = "The server sent data that could not be read.";

        assertEquals(Arrays.asList("map", Collections.singletonMap("grabPayStatus", "0"), Collections.singleton("tm")),
                send(new GCBindGrabPayResultRequestModel()));
        // No ride yet, so no data: allowed for the order detail, not for a model that needs it.
        assertEquals(Arrays.asList("bean", null), send(new GCOrderDetailRequestModel(null, 0)));
        assertEquals(Arrays.asList("failure", 6, invalid), send(new GCOrderDetailRequestModel(null, 0) {
            @Override
            protected boolean allowEmptyResponseData() {
                return false;
            }
        }));
        // A business error: its code and message, and (all failures shown) a toast of the message.
        assertEquals(Arrays.asList("failure", 4001, "You have no deposit to refund"), send(new GCDepositRefundRequestModel()));
        assertEquals("You have no deposit to refund", ShadowToast.getTextOfLatestToast());
        // A body that is not Base64 JSON.
        assertEquals(Arrays.asList("failure", 6, invalid), send(new GCBaseHttpRequestModel() {
            @Override
            public String requestURL() {
                return GCNetworkConfig.HTTP_URL + "/img/park.png";
            }

            @Override
            public Map<String, Object> dataParams() {
                return null;
            }
        }));
        // A refused token reaches the listener as 5; without the logout flag the user is kept.
        AppRun.backend("/MKcore/user/logout", token, "{}");
        List<Object> refused = send(new GCOrderDetailRequestModel(null, 0));
        assertEquals(Arrays.asList("failure", 5), refused.subList(0, 2));
        assertTrue(((String) refused.get(2)).contains("sign in again"));
        assertEquals(token, GCUserInfoManager.getInstance().getUserInfoFromLocal().getToken());
    }
}
