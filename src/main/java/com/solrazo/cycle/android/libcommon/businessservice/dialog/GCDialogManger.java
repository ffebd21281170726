package com.solrazo.cycle.android.libcommon.businessservice.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one dialog per tag on screen. A tag holds its slot from canShow until the dialog's screen
 * sends the local broadcast action_dialog_dismiss with that tag in the extra dialog_tag.
 */
public class GCDialogManger {

    public static final String ACTION_DIALOG_DISMISS = "action_dialog_dismiss";
    public static final String EXTRA_DIALOG_TAG = "dialog_tag";

    private static GCDialogManger mInstance;

    /**
     * A list, not a hash set: DialogTag defines equals but no hashCode.
     */
    private final List<DialogTag> mShowingTags = new ArrayList<>();

    private GCDialogManger(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                release((DialogTag) intent.getSerializableExtra(EXTRA_DIALOG_TAG));
            }
        }, new IntentFilter(ACTION_DIALOG_DISMISS));
    }

    public static synchronized GCDialogManger getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GCDialogManger(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * True, and the slot taken, when no dialog with an equal tag is showing.
     */
    public synchronized boolean canShow(DialogTag tag) {
        if (mShowingTags.contains(tag)) {
            return false;
        }
        mShowingTags.add(tag);
        return true;
    }

    private synchronized void release(DialogTag tag) {
        if (tag != null) {
            mShowingTags.remove(tag);
        }
    }
}
