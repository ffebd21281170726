/*
 * Shows a message as its own activity, with a title, a body and either one button or a left/right
 * pair, chosen by which button texts the launcher passed. Each static launcher builds a fresh
 * DialogTag, asks GCDialogManger whether it may be shown, and only then starts the activity with
 * the texts as extras. onCreate reads those extras back. The buttons finish the activity, the pair
 * with a result code, and onDestroy broadcasts the dismissal carrying the same tag.
 */
package com.solrazo.cycle.android.libcommon.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.R;
import com.solrazo.cycle.android.libcommon.businessservice.dialog.DialogTag;
import com.solrazo.cycle.android.libcommon.businessservice.dialog.GCDialogManger;

import java.util.UUID;

public class GCCommonDialogActivity extends Activity {

    /**
     * Result codes for the double-button pair. The single button and the back key set no result,
     * so the caller sees the platform default RESULT_CANCELED.
     */
    public static final int RESULT_CODE_LEFT = 1;
    public static final int RESULT_CODE_RIGHT = 2;

    private TextView tv_title,tv_content,tv_single,tv_left,tv_right;
    private LinearLayout ll_double;

    /**
     * Tag received from the launcher and sent back out in the dismissal broadcast from onDestroy.
     */
    private DialogTag mDialogTag;

    /**
     * Plain start with no result returned; isRegistBackEvent true makes the back key do nothing.
     * When canShow refuses the tag, nothing is shown and the caller is not told.
     */
    public static void launchWithSingleButtonMode(Activity context, String title, CharSequence content, String sigleButtonString, boolean isRegistBackEvent){

        // A random UUID gives each launch its own tag.
        DialogTag dialogTag = new DialogTag(10, UUID.randomUUID().toString());

        if(GCDialogManger.getInstance(context).canShow(dialogTag)){
            Intent intent = new Intent(context,GCCommonDialogActivity.class);
            intent.putExtra("title",title);
            intent.putExtra("content",content);
            intent.putExtra("singleButtonText",sigleButtonString);
            intent.putExtra("isInterceptBackKey",isRegistBackEvent);
            intent.putExtra(GCDialogManger.EXTRA_DIALOG_TAG, dialogTag);
            context.startActivity(intent);
        }
    }

    /**
     * Leaves singleButtonText unset, which is what makes onCreate show the two-button row. The
     * chosen button reaches onActivityResult of context under requestCode as RESULT_CODE_LEFT or
     * RESULT_CODE_RIGHT.
     */
    public static void launchWithDoubleButtonMode(Activity context, String title, CharSequence content, String leftButtonString,String rightButtonString, boolean isRegistBackEvent, int requestCode){

        DialogTag dialogTag = new DialogTag(10, UUID.randomUUID().toString());

        if(GCDialogManger.getInstance(context).canShow(dialogTag)){
            Intent intent = new Intent(context,GCCommonDialogActivity.class);
            intent.putExtra("title",title);
            intent.putExtra("content",content);
            intent.putExtra("leftButtonText",leftButtonString);
            intent.putExtra("rightButtonText",rightButtonString);
            intent.putExtra("isInterceptBackKey",isRegistBackEvent);
            intent.putExtra(GCDialogManger.EXTRA_DIALOG_TAG, dialogTag);
            context.startActivityForResult(intent,requestCode);
        }
    }

    /**
     * Accepts any Context, such as a service or the application, and therefore adds
     * FLAG_ACTIVITY_NEW_TASK, which the platform requires when an activity is started from outside
     * an activity.
     */
    public static void launchWithNewTaskSingleButtonMode(Context context, String title, CharSequence content, String sigleButtonString, boolean isRegistBackEvent){

        DialogTag dialogTag = new DialogTag(10, UUID.randomUUID().toString());

        if(GCDialogManger.getInstance(context).canShow(dialogTag)){
            Intent intent = new Intent(context,GCCommonDialogActivity.class);
            intent.putExtra("title",title);
            intent.putExtra("content",content);
            intent.putExtra("singleButtonText",sigleButtonString);
            intent.putExtra("isInterceptBackKey",isRegistBackEvent);
            intent.putExtra(GCDialogManger.EXTRA_DIALOG_TAG, dialogTag);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same single-button dialog, but started for a result, so the caller learns through
     * requestCode when it closes.
     */
    public static void launchWithRequestCodeSingleButtonMode(Activity context, String title, CharSequence content, String sigleButtonString, boolean isRegistBackEvent, int requestCode){

        DialogTag dialogTag = new DialogTag(10, UUID.randomUUID().toString());

        if(GCDialogManger.getInstance(context).canShow(dialogTag)){

            Intent intent = new Intent(context,GCCommonDialogActivity.class);
            intent.putExtra("title",title);
            intent.putExtra("content",content);
            intent.putExtra("singleButtonText",sigleButtonString);
            intent.putExtra("isInterceptBackKey",isRegistBackEvent);
            intent.putExtra(GCDialogManger.EXTRA_DIALOG_TAG, dialogTag);
            context.startActivityForResult(intent,requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_common);

        // Null if the launch carried no tag extra; it is passed on unchanged in onDestroy.
        mDialogTag = (DialogTag) getIntent().getSerializableExtra(GCDialogManger.EXTRA_DIALOG_TAG);

        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_single = findViewById(R.id.tv_single);

        ll_double = findViewById(R.id.ll_double);
        tv_left = findViewById(R.id.tv_left);
        tv_right = findViewById(R.id.tv_right);

        if(!TextUtils.isEmpty(getIntent().getExtras().getString("title"))){
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(getIntent().getExtras().getString("title"));
        }
        if(!TextUtils.isEmpty(getIntent().getExtras().getCharSequence("content"))){
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(getIntent().getExtras().getCharSequence("content"));
        }
        // A non-empty single button text selects single mode. Otherwise the two-button row is
        // shown even when left and right texts are empty, and those buttons then keep the layout's
        // own texts.
        if(!TextUtils.isEmpty(getIntent().getExtras().getString("singleButtonText"))){
            tv_single.setVisibility(View.VISIBLE);
            tv_single.setText(getIntent().getExtras().getString("singleButtonText"));
        }else{
            ll_double.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(getIntent().getExtras().getString("leftButtonText"))){
            tv_left.setText(getIntent().getExtras().getString("leftButtonText"));
        }
        if(!TextUtils.isEmpty(getIntent().getExtras().getString("rightButtonText"))){
            tv_right.setText(getIntent().getExtras().getString("rightButtonText"));
        }

        tv_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CODE_LEFT);
                finish();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CODE_RIGHT);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sent whenever the activity is destroyed, whether after a button or the back key, so
        // receivers of ACTION_DIALOG_DISMISS learn which tag's dialog has closed.
        LocalBroadcastManager.getInstance(GCCommonDialogActivity.this).sendBroadcast(new Intent(GCDialogManger.ACTION_DIALOG_DISMISS).putExtra(GCDialogManger.EXTRA_DIALOG_TAG, mDialogTag));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // With isInterceptBackKey set, back returns false without reaching the default
            // handling that would close the activity, so the dialog can only be left through its
            // buttons.
            return getIntent().getBooleanExtra("isInterceptBackKey",false)?false:super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
