package com.solrazo.cycle.android.libcommon.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.solrazo.cycle.android.libcommon.GCBaseApplication;

/**
 * Short toasts in the middle of the screen, shown through the application's context. Call on the
 * main thread.
 */
public class ToastUtil {

    public static void showToastGravity(int resId) {
        showToastGravity(GCBaseApplication.getInstance().getText(resId));
    }

    public static void showToastGravity(CharSequence msg) {
        Toast toast = Toast.makeText(GCBaseApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
