/*
 * Keeps a single process-wide user bean. It is loaded from encoded JSON in private
 * SharedPreferences when the instance is built, then refreshed from the server when a token is
 * present. Every change made through the network callback or updateUserInfo is written back
 * through saveUserInfo and announced with a local BROADCAST_UserInfoUpdate broadcast.
 * initializeInstance must run before getInstance, and readers get copies of the bean rather than
 * the shared object.
 */
package com.solrazo.cycle.android.libcommon.businessservice.userinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrazo.cycle.android.libcommon.GCBaseApplication;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtil;

public class GCUserInfoManager {

    /**
     * Broadcast action names and an extra key used for account events; of these, only
     * BROADCAST_UserInfoUpdate is sent by this class.
     */
    public static final String BROADCAST_Logout = "com.pridatro.cycle.logout";
    public final static String BROADCAST_EXTRA_Logout_Token_Timeout = "token_timeout";
    public static final String BROADCAST_EXTRA_Logout_Account = "account";
    public static final String BROADCAST_UserInfoUpdate = "com.pridatro.cycle.userinfo.update";
    public static final String BROADCAST_UserFreeze = "com.pridatro.cycle.user.freeze";

    private static GCUserInfoManager mInstance;
    /**
     * Static, so it is shared by all callers. After the constructor it is never null, because
     * every load path falls back to an empty bean.
     */
    private static GCUserInfoBean mUserInfoBean;

    private GCUserInfoManager(Context context) {
        // Uses the same preferences name and key that saveUserInfo writes, so the stored string
        // round-trips through CryptoUtil and Gson.
        String userInfoStr = context.getSharedPreferences(
                GCUserInfoManager.class.getName(), Context.MODE_PRIVATE).getString(
                GCUserInfoBean.class.getName(), null);
        if (TextUtils.isEmpty(userInfoStr)) {
            mUserInfoBean = new GCUserInfoBean();
        } else {
            try {
                mUserInfoBean = new Gson().fromJson(CryptoUtil.decodeCacheStr(userInfoStr), GCUserInfoBean.class);
                // Gson yields null for blank JSON, so this case falls back to an empty user just
                // as a missing entry does.
                if (mUserInfoBean == null) {
                    mUserInfoBean = new GCUserInfoBean();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unreadable cache: start from an empty user
                mUserInfoBean = new GCUserInfoBean();
            }
        }
        // Starts a refresh at construction. It does nothing when the cached bean has no token,
        // such as on first run or after clearUserInfo.
        getUserInfoFromNetwork();
    }

    /**
     * Only the first call builds the instance; later calls are ignored, including their Context.
     */
    public synchronized static void initializeInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GCUserInfoManager(context);
        }
    }

    public synchronized static GCUserInfoManager getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException(GCUserInfoManager.class.getName() +
                    " is not initialized, call initialize(..) method first.");
        }
        return mInstance;
    }

    public void getUserInfoFromNetwork(){
        if(!TextUtils.isEmpty(mUserInfoBean.getToken())) {
            GCAccountUserInfoRequestModel tokenModel = new GCAccountUserInfoRequestModel();
            tokenModel.setRequestListener(new GCHttpRequestListener() {
                // Runs when the request succeeds. It replaces and persists the bean and notifies
                // listeners only when the result differs by equals, so an unchanged profile causes
                // no write and no broadcast.
                @Override
                public void onSuccess(GCBaseBean objModel) {
                    Intent intent;
                    if (mUserInfoBean == null){
                        mUserInfoBean = (GCUserInfoBean) objModel;
                        saveUserInfo();

                        intent = new Intent(BROADCAST_UserInfoUpdate);
                        LocalBroadcastManager.getInstance(GCBaseApplication.getInstance()).sendBroadcast(intent);
                    }else if (! mUserInfoBean.equals(objModel)){
                        mUserInfoBean = (GCUserInfoBean) objModel;
                        saveUserInfo();

                        intent = new Intent(BROADCAST_UserInfoUpdate);
                        LocalBroadcastManager.getInstance(GCBaseApplication.getInstance()).sendBroadcast(intent);
                    }
                }
            });
            GCBaseHttpRequest.startWithModel(tokenModel);
        }
    }

    public GCUserInfoBean getUserInfoFromLocal(){
        try {
            Gson gson = new Gson();
            // Round-trips through Gson to hand back a separate copy, so callers that edit the
            // result do not change the cached bean. Returns null if serialization throws.
            return gson.fromJson(gson.toJson(mUserInfoBean), GCUserInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearUserInfo(){
        // Writes an empty bean without broadcasting, which also removes the token that later
        // refreshes depend on.
        mUserInfoBean = new GCUserInfoBean();
        saveUserInfo();
    }

    public boolean updateUserInfo(GCUserInfoBean model){
        // Returns false with no write and no broadcast when the new model equals the current one;
        // otherwise it stores, persists, broadcasts and returns true.
        if (mUserInfoBean.equals(model))
            return false;

        mUserInfoBean = model;
        saveUserInfo();

        Intent intent = new Intent(BROADCAST_UserInfoUpdate);
        LocalBroadcastManager.getInstance(GCBaseApplication.getInstance()).sendBroadcast(intent);

        return true;
    }

    private void saveUserInfo(){
        try {
            Gson gson = new Gson();
            SharedPreferences sharedPreferences = GCBaseApplication.getInstance().getSharedPreferences(
                    GCUserInfoManager.class.getName(), Context.MODE_PRIVATE);
            // commit() writes synchronously. Any exception from encoding or writing is printed and
            // dropped, leaving memory and disk out of step.
            sharedPreferences.edit().putString(GCUserInfoBean.class.getName(), CryptoUtil.encodeCacheStr(gson.toJson(mUserInfoBean))).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
