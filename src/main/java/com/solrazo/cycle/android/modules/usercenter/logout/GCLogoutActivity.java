/*
 * Shows the locally stored user's name and a logout action. Tapping logout shows a loading view
 * and sends a GCLogoutRequestModel, and the listener hides the loading view in both outcomes. On
 * success the stored user info is cleared, GCNewFeatureActivity is opened and this screen
 * finishes. On failure a toast shows the message and the screen stays.
 */
package com.solrazo.cycle.android.modules.usercenter.logout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseMapActivity;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.modules.launch.GCNewFeatureActivity;
import com.solrazo.cycle.android.requestmodel.GCLogoutRequestModel;

import java.util.Map;

public class GCLogoutActivity extends GCBaseMapActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, GCLogoutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The toolbar's up arrow takes the same path as the system back key, so both share
        // whatever onBackPressed does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GCLogoutActivity.this.onBackPressed();
            }
        });

        TextView nameTextView = (TextView) findViewById(R.id.name_textview);
        GCUserInfoBean userInfoBean = GCUserInfoManager.getInstance().getUserInfoFromLocal();
        // Only a non-null name replaces the text view's content. With a null name the layout's own
        // text stays.
        if (userInfoBean.getName() != null) {
            nameTextView.setText(userInfoBean.getName());
        }

        TextView logoutTextView = (TextView) findViewById(R.id.logout_textview);
        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GCLogoutActivity.this.logout();
            }
        });
    }

    /**
     * The listener is set on the model before the request starts. The loading view is shown before
     * the request so that either callback can hide it.
     */
    public void logout() {
        GCLogoutRequestModel logoutRequestModel = new GCLogoutRequestModel();
        logoutRequestModel.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccessStringMap(Map<String, String> stringMap) {
                super.onSuccessStringMap(stringMap);
                GCLogoutActivity.this.hideLoadingView();
                // Local user info is cleared before the next screen opens. finish() then removes
                // this screen, so back cannot return to a logout page for a user who is no longer
                // signed in.
                GCUserInfoManager.getInstance().clearUserInfo();
                GCNewFeatureActivity.launch(GCLogoutActivity.this);
                GCLogoutActivity.this.finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                // On failure the screen stays open and the action can be tapped again. The toast
                // shows the failure message.
                ToastUtil.showToastGravity(message);
                GCLogoutActivity.this.hideLoadingView();
            }

        });
        showProgressLoadingView(getString(R.string.loading));
        // The group key is this activity's hash code as a string, which ties the request to this
        // instance's group.
        GCBaseHttpRequest.startWithModelAndGroupKey(logoutRequestModel, String.valueOf(hashCode()));
    }

}
