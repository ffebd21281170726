/*
 * Base for screens that need runtime permissions. On each resume it requests whatever the subclass
 * lists in getNeedPermissions that is not yet granted. If a request comes back refused, it shows a
 * non-cancelable dialog offering to quit or open the app settings page, and returning from
 * settings re-runs the check. It also offers helpers for Bluetooth and GPS state.
 */
package com.solrazo.cycle.android.base;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class GCBaseCheckPermissionsActivity extends GCBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final int SETTING_REQUEST_CODE = 1;

    /**
     * Cleared after a refused request so later resumes stop re-asking; without it, every return
     * from the system prompt would raise the prompt again. Returning from settings re-checks
     * regardless of this flag.
     */
    private boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if(isNeedCheck) {
            if(getNeedPermissions().length > 0) {
                checkPermissions(getNeedPermissions());
            }
        }
    }

    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissionList = findDeniedPermissions(permissions);
        if (needRequestPermissionList != null && needRequestPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissionList.toArray(
                            new String[needRequestPermissionList.size()]),
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * A permission is listed if it is not granted, or if the system says a rationale should be
     * shown. When all are granted the result is an empty list, never null.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * An empty result array counts as all granted, so no dialog appears.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    public void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_dialog_title);
        builder.setMessage(R.string.permission_dialog_message);
        // Cancel closes the activity; the settings button opens the app's detail page with
        // SETTING_REQUEST_CODE so onActivityResult can check again.
        builder.setNegativeButton(R.string.permission_dialog_cancel, (dialog, which) -> finish());
        builder.setPositiveButton(R.string.permission_dialog_setting, (dialog, which) -> startAppSettings());
        builder.setCancelable(false);
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, SETTING_REQUEST_CODE);
    }

    /**
     * Back finishes the activity directly instead of taking the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SETTING_REQUEST_CODE) {
            if(getNeedPermissions().length > 0) {
                checkPermissions(getNeedPermissions());
            }
        }
    }

    public boolean isBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // False when the device has no Bluetooth adapter as well as when the adapter is off.
        return !(bluetoothAdapter == null || !bluetoothAdapter.isEnabled());
    }

    public void openBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Acts only when an adapter exists and is disabled; enable() turns it on without prompting
        // the user.
        if(!(!isBluetoothEnable() && bluetoothAdapter != null)) {
            return;
        }
        bluetoothAdapter.enable();
    }

    public boolean isLocationEnable() {
        LocationManager locationManager = (LocationManager) GCApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Checks the GPS provider only, so network location being on still gives false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Subclasses return an empty array to skip all permission checks.
     */
    public abstract String[] getNeedPermissions();
}
