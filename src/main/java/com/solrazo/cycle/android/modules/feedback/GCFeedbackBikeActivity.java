/*
 * Lets a user report a damaged bike: pick one or more faulty parts, optionally describe the
 * problem and attach one photo, then send everything in a single HTTP request. When the screen is
 * opened with an order, the bike number and brand come from that order and the number cannot be
 * changed. Without an order, the user fills in the bike number by scanning. Scanning first needs a
 * known country code, which is obtained from a last-location lookup if it is missing. Results from
 * the camera, the scanner and the location dialog all return through onActivityResult. That method
 * updates imageFile, brandId and the bike number text, which submit later reads.
 */
package com.solrazo.cycle.android.modules.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseCheckPermissionsActivity;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libcommon.utils.FileUtil;
import com.solrazo.cycle.android.libcommon.utils.ImageUtil;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.unlock.GCUnlockManager;
import com.solrazo.cycle.android.modules.unlock.activity.GCFetchBikeNoActivity;
import com.solrazo.cycle.android.modules.usercenter.settings.GCChangeLocationActivity;
import com.solrazo.cycle.android.requestmodel.GCFeedbackBikeRequestModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GCFeedbackBikeActivity extends GCBaseCheckPermissionsActivity implements View.OnClickListener {

    /**
     * Intent key for the serialized order that launch writes and onCreate reads back.
     */
    private static final String EXTRA_ORDER_BEAN = "extra_order_bean";
    /**
     * onActivityResult matches this code to show the captured photo.
     */
    private static final int REQUEST_CODE_CAMERA = 2002;
    private static final int REQUEST_CODE_COUNTRY = 2;    //from GCCommonDialogActivity

    private Toolbar toolbar;

    private TextView tv_page_title, tv_bike_id, tv_bike_no;
    private ImageView iv_scan;
    private View view_divider_bike_id;
    private TextView tv_cushion, tv_lock, tv_wheel, tv_bike_stand, tv_chain,
            tv_brake, tv_handlebar, tv_pedal;
    private EditText et_problem;
    private TextView tv_problem_input_num;
    private ImageView iv_camera, iv_delete_pic;
    private TextView tv_submit;

    /**
     * Set as soon as the camera is launched, so it can name a file that was never written; every
     * reader therefore checks exists().
     */
    private File imageFile;
    /**
     * Maps each damaged-part code to its toggle view; submit walks it to build the code list.
     */
    private SparseArray<View> faultyParts = new SparseArray<>();
    /**
     * Brand sent with the report; it stays 0 unless the order or a scan result sets it.
     */
    private int brandId;

    /**
     * Passing a null order opens the form in manual mode, with scanning enabled.
     */
    public static void launch(Activity context, GCOrderBean orderBean) {
        Intent intent = new Intent(context, GCFeedbackBikeActivity.class);
        intent.putExtra(EXTRA_ORDER_BEAN, orderBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_bike);
        // Views must be bound and listeners attached before the branch below writes to those
        // views.
        initViews();
        setListener();
        GCOrderBean orderBean = (GCOrderBean) getIntent().getSerializableExtra(EXTRA_ORDER_BEAN);
        // Generic label and title are the defaults and are kept when the order's brand matches
        // neither known brand.
        int bikeIdLabel = R.string.bicycle_id;
        int title = R.string.feedback_unknown_bike_title;
        if (orderBean != null) {
            brandId = orderBean.getBrandId();
            switch (brandId) {
                case GCUnlockManager.BikeBrand.O_BIKE:
                    title = R.string.feedback_o_bike_title;
                    bikeIdLabel = R.string.belvara_id;
                    break;
                case GCUnlockManager.BikeBrand.ANY_WHEEL:
                    title = R.string.feedback_any_wheel_title;
                    bikeIdLabel = R.string.anywheel_id;
                    break;
                default:
                    break;
            }
            tv_page_title.setText(title);
            tv_bike_id.setText(bikeIdLabel);
            // The bike number comes from the order, so the field is disabled and both scan entry
            // points are hidden.
            tv_bike_no.setEnabled(false);
            tv_bike_no.setText(orderBean.getBikeNo());
            view_divider_bike_id.setVisibility(View.GONE);
            iv_scan.setVisibility(View.GONE);
        } else {
            // With no order, tapping the number field opens the scanner, just as the scan icon
            // does.
            tv_bike_no.setEnabled(true);
            tv_page_title.setText(R.string.feedback_unknown_bike_title);
            tv_bike_id.setText(R.string.bicycle_id);
            view_divider_bike_id.setVisibility(View.VISIBLE);
            iv_scan.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tv_page_title = findViewById(R.id.tv_page_title);
        tv_bike_id = findViewById(R.id.tv_bike_id);
        tv_bike_no = findViewById(R.id.tv_bike_no);
        iv_scan = findViewById(R.id.iv_scan);
        view_divider_bike_id = findViewById(R.id.view_divider_bike_id);
        tv_cushion = findViewById(R.id.tv_cushion);
        tv_lock = findViewById(R.id.tv_lock);
        tv_wheel = findViewById(R.id.tv_wheel);
        tv_bike_stand = findViewById(R.id.tv_bike_stand);
        tv_chain = findViewById(R.id.tv_chain);
        tv_brake = findViewById(R.id.tv_brake);
        tv_handlebar = findViewById(R.id.tv_handlebar);
        tv_pedal = findViewById(R.id.tv_pedal);
        et_problem = findViewById(R.id.et_problem);
        tv_problem_input_num = findViewById(R.id.tv_problem_input_num);
        iv_camera = findViewById(R.id.iv_camera);
        iv_delete_pic = findViewById(R.id.iv_delete_pic);
        tv_submit = findViewById(R.id.tv_submit);

        // keys are the damaged part codes sent to the server
        faultyParts.append(1, tv_cushion);
        // Keys are appended in ascending order, so keyAt in submit visits them as 1 to 8 and the
        // code list comes out sorted; e.g. lock and wheel give "2,7".
        faultyParts.append(2, tv_lock);
        faultyParts.append(3, tv_bike_stand);
        faultyParts.append(4, tv_chain);
        faultyParts.append(5, tv_brake);
        faultyParts.append(6, tv_handlebar);
        faultyParts.append(7, tv_wheel);
        faultyParts.append(8, tv_pedal);

        // The counter starts at 0 and is rewritten after every edit with the current length; e.g.
        // typing "flat" fills the format with 4.
        tv_problem_input_num.setText(String.format(getString(R.string.feedback_problem_text_length), 0));
        et_problem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_problem_input_num.setText(String.format(getString(R.string.feedback_problem_text_length), s.toString().length()));
            }
        });
    }

    private void setListener() {
        // The toolbar's up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        tv_bike_no.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        tv_cushion.setOnClickListener(this);
        tv_lock.setOnClickListener(this);
        tv_wheel.setOnClickListener(this);
        tv_bike_stand.setOnClickListener(this);
        tv_chain.setOnClickListener(this);
        tv_brake.setOnClickListener(this);
        tv_handlebar.setOnClickListener(this);
        tv_pedal.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        iv_delete_pic.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera:
                // The returned file is kept so onActivityResult can load the photo once the camera
                // reports back.
                imageFile = ImageUtil.captureImage(this, REQUEST_CODE_CAMERA, "faulty_part.jpg");
                break;
            case R.id.iv_delete_pic:
                iv_camera.setImageResource(R.drawable.ic_report_bike_camera);
                iv_delete_pic.setVisibility(View.GONE);
                // Clearing imageFile is what drops the photo from submit; resetting the icon alone
                // would still send it.
                imageFile = null;
                break;
            case R.id.iv_scan:
            case R.id.tv_bike_no:
                openScan();
                break;
            case R.id.tv_cushion:
            case R.id.tv_lock:
            case R.id.tv_wheel:
            case R.id.tv_bike_stand:
            case R.id.tv_chain:
            case R.id.tv_brake:
            case R.id.tv_handlebar:
            case R.id.tv_pedal:
                // Each part view's selected state is the only record of the chosen parts; submit
                // reads it back through faultyParts.
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                break;
            case R.id.tv_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void openScan() {
        // With a known country code the scanner opens at once; otherwise the code is first
        // resolved from the last location.
        if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
            GCFetchBikeNoActivity.Companion.launch(this, GCFetchBikeNoActivity.REQUEST_CODE_FEEDBACK, true);
        } else {
            // Stops only when both fine and coarse location are denied; either permission alone is
            // enough to continue.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showToastGravity("No Permission");
                return;
            }
            GCBaseMapService.getMapService().getLastLocationAndCountry(new GCBaseMapService.OnMapServiceListener() {
                @Override
                public void onUpdateLocationFinished(GCBaseMapService.Coordinate2D coordinate) {
                    super.onUpdateLocationFinished(coordinate);
                    hideLoadingView();
                    // The scanner opens only if the lookup produced a country code; otherwise the
                    // progress view simply closes.
                    if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
                        GCFetchBikeNoActivity.Companion.launch(GCFeedbackBikeActivity.this, GCFetchBikeNoActivity.REQUEST_CODE_FEEDBACK, true);
                    }
                }

                @Override
                public void onErrorOccured(GCBaseMapService.Error error) {
                    super.onErrorOccured(error);
                    // On failure the user gets a one-button dialog; its result, under
                    // REQUEST_CODE_COUNTRY, leads to the location picker.
                    GCCommonDialogActivity.launchWithRequestCodeSingleButtonMode(
                            GCFeedbackBikeActivity.this,
                            "We Can't Find You",
                            "Select your location instead.",
                            "Next",
                            true,
                            REQUEST_CODE_COUNTRY);
                    hideLoadingView();
                }
            });
            // Shown after the lookup starts; both listener callbacks hide it, however the lookup
            // ends.
            showProgressLoadingView("Locating...");
        }
    }

    @Override
    public String[] getNeedPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and scan results are used only on RESULT_OK; the country dialog result below is
        // handled for any result code.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // A cancelled capture can leave imageFile set with no file on disk, so the file's
                // existence decides between the preview and the placeholder icon.
                if (imageFile != null && imageFile.exists()) {
                    Bitmap bitmap = ImageUtil.decodeScaleImage(imageFile.getAbsolutePath(), 300, 300);
                    iv_camera.setImageBitmap(bitmap);
                    iv_delete_pic.setVisibility(View.VISIBLE);
                } else {
                    iv_camera.setImageResource(R.drawable.ic_report_bike_camera);
                    iv_delete_pic.setVisibility(View.GONE);
                }
            } else if (requestCode == GCFetchBikeNoActivity.REQUEST_CODE_FEEDBACK) {
                // The scan request code used in openScan().
                String bikeNo = data.getStringExtra(GCFetchBikeNoActivity.EXTRA_BIKE_BIKE_NO);
                // Number and brand are taken together; without the brand extra, both the shown
                // bike number and brandId keep their previous values.
                if (!TextUtils.isEmpty(bikeNo)) {
                    if (data.hasExtra(GCFetchBikeNoActivity.EXTRA_BIKE_BRAND_ID)) {
                        brandId = data.getIntExtra(GCFetchBikeNoActivity.EXTRA_BIKE_BRAND_ID, 1);
                        tv_bike_no.setText(bikeNo);
                    }
                }
            }
        }
        // Runs whatever the result code, so closing the country dialog in any way opens the
        // location-change screen.
        if (requestCode == REQUEST_CODE_COUNTRY) {
            GCChangeLocationActivity.launch(this);
        }
    }

    private void submit() {
        // Reads the number from the view, whether it came from the order or from a scan.
        String bikeNo = tv_bike_no.getText().toString();
        if (TextUtils.isEmpty(bikeNo)) {
            ToastUtil.showToastGravity(R.string.enter_bike_id);
            return;
        }
        // Collects the codes of the selected parts with a comma after each, then trims the last
        // one; e.g. cushion and pedal give "1,8," and then "1,8".
        StringBuffer damagedPart = new StringBuffer();
        for (int i = 0; i < faultyParts.size(); i++) {
            int key = faultyParts.keyAt(i);
            if (faultyParts.get(key).isSelected()) {
                damagedPart.append(key);
                damagedPart.append(",");
            }
        }
        int length = damagedPart.length();
        if (length > 0) {
            damagedPart.deleteCharAt(length - 1);
        }
        // Empty after trimming means no part was selected, which blocks submission just as a
        // missing bike number does.
        if (damagedPart.length() == 0) {
            ToastUtil.showToastGravity(R.string.select_damaged_part);
            return;
        }

        String damagedPartString = damagedPart.toString();
        // The description may be empty; it is not checked.
        String problemDescribe = et_problem.getText().toString();

        // Stays null when there is no photo, so the request gets no picture list at all rather
        // than an empty one.
        List<byte[]> pictures = null;
        if (imageFile != null && imageFile.exists()) {
            // The photo is rescaled with ScaleMode.BiG and read back as bytes; at most one picture
            // is sent.
            byte[] bytes = FileUtil.readFileContents(ImageUtil.getScaledImage(this, imageFile.getAbsolutePath(), ImageUtil.ScaleMode.BiG));
            pictures = new ArrayList<>(1);
            pictures.add(bytes);
        }

        // The progress view covers the request and is hidden in both the success and the failure
        // callback.
        showProgressLoadingView(getResources().getString(R.string.loading));

        GCFeedbackBikeRequestModel requestModel = new GCFeedbackBikeRequestModel(1, brandId,
                bikeNo, damagedPartString, problemDescribe, pictures);
        // Success closes the screen; failure keeps the form filled in and shows the server's
        // message so the user can try again.
        requestModel.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccessStringMap(Map<String, String> resultMap) {
                hideLoadingView();
                ToastUtil.showToastGravity(R.string.successful);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                hideLoadingView();
                ToastUtil.showToastGravity(errorMsg);
            }
        });
        // The group key comes from this activity's hashCode, which ties the request to this
        // instance.
        GCBaseHttpRequest.startWithModelAndGroupKey(requestModel, "" + hashCode());
    }
}
