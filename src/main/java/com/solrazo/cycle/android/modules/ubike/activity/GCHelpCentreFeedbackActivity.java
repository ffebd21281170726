/*
 * Shows one of three help-centre feedback forms, chosen by the string extra that launch stores,
 * and collects a bike number that is either typed or filled in from a scan. onCreate wires the
 * shared views and calls one init method, which reveals its section of the layout and installs the
 * submit click handler. The not-work and not-end handlers pass a FeedbackRequestData to
 * requestFeedback, which calls the Retrofit API off the main thread and handles its result on the
 * main thread. onActivityResult sends the scanned bike number to et_bikeno and hands every other
 * returned result to uploadPictureLayout.
 */
package com.solrazo.cycle.android.modules.ubike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.modules.ubike.network.RetrofitFactory;
import com.solrazo.cycle.android.modules.ubike.network.request.FeedbackRequestData;
import com.solrazo.cycle.android.modules.ubike.network.response.BaseObserver;
import com.solrazo.cycle.android.modules.ubike.network.response.BaseResponseData;
import com.solrazo.cycle.android.modules.ubike.widget.UploadPictureLayout;
import com.solrazo.cycle.android.modules.unlock.activity.GCFetchBikeNoActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GCHelpCentreFeedbackActivity extends GCBaseActivity {
    /**
     * Key under which launch stores the form type and from which onCreate reads it back.
     */
    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    private ImageView iv_back, iv_scan;
    /**
     * Views for a form section are only assigned by that section's init method, so those for the
     * other two forms stay null for the whole life of the activity.
     */
    private TextView tv_title, tv_title_large, tv_bikeno_hint, tv_problematic_detail, tv_not_end_detail, tv_not_work_detail
            , tv_not_end_case_1, tv_not_end_case_2, tv_not_end_case_1_todo, tv_not_end_case_2_todo
            , tv_not_work_case_1, tv_not_work_case_2, tv_not_work_case_3, tv_not_work_case_1_todo, tv_not_work_case_2_todo, tv_not_work_case_3_todo
            , tv_others_length, tv_submits;
    private EditText et_bikeno, et_others;
    private LinearLayout ll_problematic, ll_not_work, ll_not_end;
    /**
     * Only initProblematicViews assigns these six checkboxes, and getBrokenType reads their
     * labels.
     */
    private CheckBox cb_left_top, cb_left_center, cb_left_bottom, cb_right_top, cb_right_center, cb_right_bottom;

    /**
     * Assigned only in initProblematicViews, yet onActivityResult calls it for every result that
     * is not a scan.
     */
    private UploadPictureLayout uploadPictureLayout;

    /**
     * The type should be "1", "2" or "3" to pick a form. Any other value wires only the shared
     * views and leaves tv_submits with no click handler, and a missing extra makes the switch in
     * onCreate throw a NullPointerException.
     */
    public static void launch(Context context, String type) {
        Intent intent = new Intent(context, GCHelpCentreFeedbackActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared title, bike-number and submit views are set up before the switch because
        // every init method writes to tv_title_large and tv_submits.
        setContentView(R.layout.activity_help_centre_feedback);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title_large = findViewById(R.id.tv_title_large);
        tv_title_large.setTypeface(FontUtil.getSanomatSansMedium());
        tv_bikeno_hint = findViewById(R.id.tv_bikeno_hint);
        tv_bikeno_hint.setTypeface(FontUtil.getSanomatSansLight());
        et_bikeno = findViewById(R.id.et_bikeno);
        et_bikeno.setTypeface(FontUtil.getSanomatSansMedium());
        iv_scan = findViewById(R.id.iv_scan);
        // The request code must match the check in onActivityResult so the scanned number lands in
        // et_bikeno.
        iv_scan.setOnClickListener(view -> GCFetchBikeNoActivity.Companion.launch(this, GCFetchBikeNoActivity.REQUEST_CODE_FEEDBACK, true));
        tv_submits = findViewById(R.id.tv_submits);
        tv_submits.setTypeface(FontUtil.getSanomatSansRegular());

        // Each case leads to one section, and that section's handler sends the same code back as
        // the request type: "1" for not work and "3" for not end.
        switch (getIntent().getStringExtra(EXTRA_TYPE)) {
            case "1":
                // not work
                initNotWorkViews();
                break;
            case "2":
                // problematic
                initProblematicViews();
                break;
            case "3":
                // not end
                initNotEndViews();
                break;
            default:
                break;
        }

        // The watcher only changes the hint and the button background. The click handlers check
        // for an empty number again themselves. For example, typing "12" and then deleting it
        // shows the hint, switches to the disabled background, and a click then returns at once.
        et_bikeno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    tv_bikeno_hint.setVisibility(View.VISIBLE);
                    tv_submits.setBackgroundResource(R.drawable.bg_common_button_disabled);
                } else {
                    tv_bikeno_hint.setVisibility(View.INVISIBLE);
                    tv_submits.setBackgroundResource(R.drawable.bg_common_button_enabled);
                }
            }
        });
    }

    /**
     * Reveals the not-end section. Its submit sends only the bike number, with type "3" and the
     * four other fields empty.
     */
    private void initNotEndViews() {
        tv_title_large.setText(getString(R.string.help_centre_not_end));
        ll_not_end = findViewById(R.id.ll_not_end);
        tv_not_end_detail = findViewById(R.id.tv_not_end_detail);
        tv_not_end_detail.setTypeface(FontUtil.getSanomatSansMedium());
        tv_not_end_case_1 = findViewById(R.id.tv_not_end_case_1);
        tv_not_end_case_1.setTypeface(FontUtil.getSanomatSansRegular());
        tv_not_end_case_1_todo = findViewById(R.id.tv_not_end_case_1_todo);
        tv_not_end_case_1_todo.setTypeface(FontUtil.getSanomatSansRegular());
        tv_not_end_case_2 = findViewById(R.id.tv_not_end_case_2);
        tv_not_end_case_2.setTypeface(FontUtil.getSanomatSansRegular());
        tv_not_end_case_2_todo = findViewById(R.id.tv_not_end_case_2_todo);
        tv_not_end_case_2_todo.setTypeface(FontUtil.getSanomatSansRegular());
        ll_not_end.setVisibility(View.VISIBLE);
        // An empty bike number makes the click do nothing, with no toast. Otherwise the loading
        // view is shown before the request, and the observer in requestFeedback hides it again.
        tv_submits.setOnClickListener(view -> {
            if (TextUtils.isEmpty(et_bikeno.getText().toString())) {
                return;
            }
            showProgressLoadingView("Uploading");
            requestFeedback(new FeedbackRequestData(et_bikeno.getText().toString(), "", "", "", "", "3"));
        });
    }

    /**
     * Reveals the not-work section. Its submit works like the not-end one but sends type "1".
     */
    private void initNotWorkViews() {
        tv_title_large.setText(getString(R.string.help_centre_not_work));
        ll_not_work = findViewById(R.id.ll_not_work);
        tv_not_work_detail = findViewById(R.id.tv_not_work_detail);
        tv_not_work_detail.setTypeface(FontUtil.getSanomatSansMedium());
        tv_not_work_case_1 = findViewById(R.id.tv_not_work_case_1);
        tv_not_work_case_1.setTypeface(FontUtil.getSanomatSansRegular());
        tv_not_work_case_1_todo = findViewById(R.id.tv_not_work_case_1_todo);
        tv_not_work_case_1_todo.setTypeface(FontUtil.getSanomatSansRegular());
        tv_not_work_case_2 = findViewById(R.id.tv_not_work_case_2);
        tv_not_work_case_2.setTypeface(FontUtil.getSanomatSansRegular());
        tv_not_work_case_2_todo = findViewById(R.id.tv_not_work_case_2_todo);
        tv_not_work_case_2_todo.setTypeface(FontUtil.getSanomatSansRegular());
        tv_not_work_case_3 = findViewById(R.id.tv_not_work_case_3);
        tv_not_work_case_3.setTypeface(FontUtil.getSanomatSansRegular());
        tv_not_work_case_3_todo = findViewById(R.id.tv_not_work_case_3_todo);
        tv_not_work_case_3_todo.setTypeface(FontUtil.getSanomatSansRegular());
        ll_not_work.setVisibility(View.VISIBLE);
        tv_submits.setOnClickListener(view -> {
            if (TextUtils.isEmpty(et_bikeno.getText().toString())) {
                return;
            }
            showProgressLoadingView("Uploading");
            requestFeedback(new FeedbackRequestData(et_bikeno.getText().toString(), "", "", "", "", "1"));
        });
    }

    /**
     * The only form that also sets the small tv_title, and the only one that uses the checkboxes,
     * the comment field and the picture uploader.
     */
    private void initProblematicViews() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(FontUtil.getSanomatSansMedium());
        tv_title.setText(getString(R.string.help_centre_problematic_title));
        tv_title_large.setText(getString(R.string.help_centre_problematic_title_large));
        ll_problematic = findViewById(R.id.ll_problematic);
        tv_problematic_detail = findViewById(R.id.tv_problematic_detail);
        tv_problematic_detail.setTypeface(FontUtil.getSanomatSansLight());
        cb_left_top = findViewById(R.id.cb_left_top);
        cb_left_top.setTypeface(FontUtil.getSanomatSansRegular());
        cb_left_center = findViewById(R.id.cb_left_center);
        cb_left_center.setTypeface(FontUtil.getSanomatSansRegular());
        cb_left_bottom = findViewById(R.id.cb_left_bottom);
        cb_left_bottom.setTypeface(FontUtil.getSanomatSansRegular());
        cb_right_top = findViewById(R.id.cb_right_top);
        cb_right_top.setTypeface(FontUtil.getSanomatSansRegular());
        cb_right_center = findViewById(R.id.cb_right_center);
        cb_right_center.setTypeface(FontUtil.getSanomatSansRegular());
        cb_right_bottom = findViewById(R.id.cb_right_bottom);
        cb_right_bottom.setTypeface(FontUtil.getSanomatSansRegular());
        et_others = findViewById(R.id.et_others);
        et_others.setTypeface(FontUtil.getSanomatSansRegular());
        tv_others_length = findViewById(R.id.tv_others_length);
        tv_others_length.setTypeface(FontUtil.getSanomatSansLight());
        et_others.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length over 100, so 37 typed characters read "37/100". This
                // line only reports the count and does not cut the text.
                tv_others_length.setText(editable.toString().length() + "/100");
            }
        });
        uploadPictureLayout = findViewById(R.id.upload_picture_layout);
        ll_problematic.setVisibility(View.VISIBLE);
        // The checks run in a fixed order: bike number (silent), damaged parts, comment, then
        // picture. The first one that fails shows its toast and stops the click. Once all pass,
        // only the loading view is shown; no requestFeedback call is made here.
        tv_submits.setOnClickListener(view -> {
            if(TextUtils.isEmpty(et_bikeno.getText().toString())){
                return;
            }
            if(TextUtils.isEmpty(getBrokenType())){
                ToastUtil.showToastGravity("Select the damaged parts");
                return;
            }
            if(TextUtils.isEmpty(et_others.getText().toString())){
                ToastUtil.showToastGravity("Add your comments");
                return;
            }
            // Only a list of exactly one entry triggers this message; any other size passes the
            // check.
            if(uploadPictureLayout.getPictureList().size() == 1){
                // no image is added
                ToastUtil.showToastGravity("Please upload one picture at least");
                return;
            }
            showProgressLoadingView("Uploading");
        });
    }

    /**
     * The request is subscribed on the io scheduler and observed on the main thread, so the toast,
     * finish and hideLoadingView run on the UI thread. Success shows a toast and closes the
     * activity, while onComplete hides the loading view.
     */
    private void requestFeedback(FeedbackRequestData requestData) {
        RetrofitFactory.getInstance().api()
                .feedback(requestData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData baseResponseData) {
                        ToastUtil.showToastGravity("Report Success!");
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoadingView();
                    }
                });
    }

    /**
     * Joins the labels of the checked boxes with commas, in the fixed order left column top to
     * bottom and then right column. For example, left-top and right-center checked gives
     * "labelA,labelB". With none checked it returns an empty string, which the submit check treats
     * as nothing selected.
     */
    private String getBrokenType() {
        StringBuilder sb = new StringBuilder();
        parseSingleType(sb, cb_left_top);
        parseSingleType(sb, cb_left_center);
        parseSingleType(sb, cb_left_bottom);
        parseSingleType(sb, cb_right_top);
        parseSingleType(sb, cb_right_center);
        parseSingleType(sb, cb_right_bottom);
        return sb.toString();
    }

    /**
     * The buffer's current length decides whether a separator is needed, so the first checked
     * label gets no leading comma and each later one gets exactly one.
     */
    private void parseSingleType(StringBuilder sb, CheckBox cb) {
        if (cb.isChecked()) {
            sb.append(sb.length() == 0 ? cb.getText().toString() : ("," + cb.getText().toString()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before routing, so neither the scan nor the
        // picture picker can change anything in that case.
        if (RESULT_OK != resultCode) {
            return;
        }

        // Every request code except REQUEST_CODE_FEEDBACK is passed to uploadPictureLayout, which is
        // only looked up in initProblematicViews.
        if (requestCode == GCFetchBikeNoActivity.REQUEST_CODE_FEEDBACK) {
            // scan result
            et_bikeno.setText(data.getStringExtra(GCFetchBikeNoActivity.EXTRA_BIKE_BIKE_NO));
        } else {
            // others are upload result
            uploadPictureLayout.handleResult(requestCode, resultCode, data);
        }
    }
}
