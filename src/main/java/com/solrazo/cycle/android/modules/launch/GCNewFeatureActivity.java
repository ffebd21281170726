/*
 * Full-screen landing screen that shows a pager of feature pages, a sign-in button and a download
 * link. Sign-in starts GrabAuthManager.login, and the SDK's result comes back through
 * onActivityResult into the registered callback. That callback passes the auth code to userOauth,
 * which sends it to the server. On success, userOauth stores the user info, sets the Leanplum user
 * id, refreshes the use state, opens the main screen and closes this one. onStart and onStop enter
 * and leave a Leanplum landing state while the screen is visible.
 */
package com.solrazo.cycle.android.modules.launch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatro.sdk.auth.GrabAuthCallback;
import com.pridatro.sdk.auth.GrabAuthManager;
import com.pridatro.sdk.auth.model.AuthError;
import com.pridatro.sdk.auth.model.ErrorResponse;
import com.pridatro.sdk.auth.model.Permission;
import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.libcommon.adapter.GCBasePagerAdapter;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.requestmodel.GCUserOauthRequestModel;
import com.leanplum.Leanplum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GCNewFeatureActivity extends GCBaseActivity implements View.OnClickListener {

    private ViewPager vpNewFeature;
    private Button sign_into_grab;
    private TextView download_grab_now;
    private ImageView iv_new_feature_skip;
    private LinearLayout ll_down_container;

    private GCBasePagerAdapter newFeatureAdapter;

    /**
     * One pager page is built per entry; with the single entry the pager has one page, so the skip
     * target index is 0.
     */
    private static final int[] drawableResIds = {
            R.drawable.common_feature_3
    };

    /**
     * Starts the screen with no extras; it needs nothing from the caller.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, GCNewFeatureActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, otherwise the window
        // feature call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.acitivty_new_feture);

        initViews();
        setListeners();
    }

    private void initViews() {
        iv_new_feature_skip = findViewById(R.id.iv_new_feature_skip);
        iv_new_feature_skip.setVisibility(View.VISIBLE);
        vpNewFeature = findViewById(R.id.vp_new_feature);
        ll_down_container =findViewById(R.id.ll_down_container);
        sign_into_grab = findViewById(R.id.sign_into_grab);
        sign_into_grab.setTypeface(FontUtil.getSanomatSansRegular());
        download_grab_now = findViewById(R.id.download_grab_now);
        download_grab_now.setTypeface(FontUtil.getSanomatSansRegular());
        //下划线
        download_grab_now.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Every page inflates the same item layout with the same colours, fonts, title and
        // subtitle; only the image differs, taken from drawableResIds at the same index.
        ArrayList<View> views = new ArrayList<>(drawableResIds.length);
        for (int i = 0; i < drawableResIds.length; i++) {
            View view = View.inflate(this, R.layout.item_new_feature, null);
            ViewGroup container = view.findViewById(R.id.container);
            TextView a_grab_venture_project = view.findViewById(R.id.a_grab_venture_project);
            TextView tv_feature_title = view.findViewById(R.id.tv_feature_title);
            tv_feature_title.setTypeface(FontUtil.getSanomatSansBold());
            TextView tv_feature_subtitle = view.findViewById(R.id.tv_feature_subtitle);
            tv_feature_subtitle.setTypeface(FontUtil.getSanomatSansRegular());
            ImageView iv_feature_content = view.findViewById(R.id.iv_feature_content);
            container.setBackgroundColor(getResources().getColor(R.color.common_white));
            a_grab_venture_project.setTextColor(getResources().getColor(R.color.color_7c7c7c));
            tv_feature_title.setTextColor(getResources().getColor(R.color.common_black));
            tv_feature_subtitle.setTextColor(getResources().getColor(R.color.common_black));
            tv_feature_title.setText(R.string.new_feature_title);
            tv_feature_subtitle.setText(R.string.new_feature_subtitle);
            iv_feature_content.setImageResource(drawableResIds[i]);
            views.add(view);
        }
        // The adapter gets the prebuilt view list, so pages are created once here rather than on
        // demand.
        newFeatureAdapter = new GCBasePagerAdapter(views);
        vpNewFeature.setAdapter(newFeatureAdapter);

        // The skip icon ends up hidden and the bottom container shown, overriding the VISIBLE set
        // at the start of this method.
        iv_new_feature_skip.setVisibility(View.GONE);
        ll_down_container.setVisibility(View.VISIBLE);
    }

    /**
     * Touches on the bottom container are passed to the pager, so a swipe that starts over the
     * buttons still turns pages; the listener returns whatever the pager's dispatch returns as its
     * consumed flag.
     */
    private void setListeners(){
        //父级容器调用viewpager滑动事件
        ll_down_container.setOnTouchListener((v,event)->vpNewFeature.dispatchTouchEvent(event));
        iv_new_feature_skip.setOnClickListener(this);
        sign_into_grab.setOnClickListener(this);
        download_grab_now.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_new_feature_skip:
                // Smooth-scrolls to the last page, getCount() - 1, which is 0 for one page.
                vpNewFeature.setCurrentItem(newFeatureAdapter.getCount()-1, true);
                break;
            case R.id.sign_into_grab:
                GCEventTrackingUtil.INSTANCE.trackSignIn();
                // The spinner is shown only when the package com.solrazo.passenger is installed,
                // but onEnd hides the loading view either way.
                if(hasGrabPaxInstalled(this)) {
                    showProgressLoadingView(getString(R.string.loading));
                }
                //grab sdk
                List<Permission> permissions = Arrays.asList(Permission.Name, Permission.PhoneNumber,
                        Permission.Email);
                // Login is started first and a new callback object is registered afterwards, once
                // for each tap on the button.
                GrabAuthManager.INSTANCE.login(this, permissions);
                GrabAuthManager.INSTANCE.registerAuthCallback(new GrabAuthCallback() {
                    @Override
                    public void onAuthSuccess(String authCode) {
                        // Only the auth code from the SDK goes to the server here, with an empty
                        // checksum.
                        userOauth(authCode, "");
                    }

                    @Override
                    public void onAuthFailure(AuthError authError, List<ErrorResponse> list) {
                        // The toast shows the AuthError constant's name; the ErrorResponse list is
                        // not used.
                        ToastUtil.showToastGravity(authError.name());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onEnd() {
                        // onEnd hides the loading view; userOauth shows its own spinner for the
                        // server call.
                        hideLoadingView();
                    }
                });
                break;
            case R.id.download_grab_now:
                GCEventTrackingUtil.INSTANCE.trackInstallGrab();
                launchAppDetail();
                break;
            default:
                break;
        }
    }


    /**
     * 用户是否已经安装了grab pax
     */
    public final boolean hasGrabPaxInstalled(Context context) {
        //Grab 乘客端的包名
        String packageName = "com.solrazo.passenger";
        // The package is treated as installed exactly when getPackageInfo does not throw
        // NameNotFoundException; the returned info is discarded.
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the SDK before the base class, so a login result delivered to this
        // activity reaches the registered GrabAuthCallback.
        GrabAuthManager.INSTANCE.onAuthComplete(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void launchAppDetail() {
        try {
            // The market scheme opens an installed store app; if no activity handles it,
            // ActivityNotFoundException switches to the https store page, which a browser can
            // open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solrazo.passenger")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solrazo.passenger")));
        }
    }


    /**
     * Sends the auth code to the server and hides the loading view in both outcomes. Success moves
     * the user on to the main screen; failure keeps them here with a dialog.
     */
    private void userOauth(String authCode, String checksum) {
        showProgressLoadingView(getString(R.string.loading));
        GCUserOauthRequestModel requestModel = new GCUserOauthRequestModel(authCode, checksum);

        requestModel.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccess(GCBaseBean responseBean) {
                hideLoadingView();
                // The response is cast to GCUserInfoBean, so this listener expects that type of
                // bean on success.
                GCUserInfoManager.getInstance().updateUserInfo((GCUserInfoBean) responseBean);
                // The Leanplum id is read back from local storage after updateUserInfo, so it
                // relies on the update having been saved first.
                Leanplum.setUserId(GCUserInfoManager.getInstance().getUserInfoFromLocal().getLeanplumId());
                GCUseStateManager.getInstance().fetchState();
                GCMainActivity.launch(GCNewFeatureActivity.this);
                // Finishing after launching the main screen keeps Back from returning to this
                // screen.
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                hideLoadingView();
                // Error dialog with an empty title, the server's message and a single OK button.
                GCCommonDialogActivity.launchWithSingleButtonMode(
                        GCNewFeatureActivity.this,
                        "",
                        errorMsg,
                        "OK",
                        true);

            }
        });
        GCBaseHttpRequest.startWithModel(requestModel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Leanplum is placed in the landing-page state each time the screen becomes visible.
        Leanplum.advanceTo(GCEventTrackingUtil.STATE_LANDING_PAGE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null clears that state once the screen is no longer visible.
        Leanplum.advanceTo(null);
    }


}
