/*
 * Tracks the user's usage state from the server, polls it with a timer, and starts or stops the
 * upload service to match. fetchState is the single way the state is read. The type of each
 * successful response selects a case that sets mStatus, possibly mBean, the polling speed and the
 * upload service. Most cases then send BROADCAST_StateUpdate, and listeners read getStatus and
 * getBean. initializeInstance must run before getInstance. As a receiver, the manager refetches on
 * the app-foreground action and stops polling on the app-background action.
 */
package com.solrazo.cycle.android.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrazo.cycle.android.bean.GCUseStateBean;
import com.solrazo.cycle.android.libcommon.GCBaseApplication;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsManager;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.modules.main.service.GCUploadService;
import com.solrazo.cycle.android.requestmodel.GCUseStateRequestModel;

import java.util.Timer;
import java.util.TimerTask;

public class GCUseStateManager extends BroadcastReceiver {

    public static final String BROADCAST_StateUpdate = "com.solrazo.cycle.android.state.update";

    public static final String BROADCATE_UploadStart = "com.solrazo.cycle.android.upload.start";

    public static final String BROADCATE_UploadStop = "com.solrazo.cycle.android.upload.stop";

    private static GCUseStateManager mInstance;

    private Context mContext = null;

    /**
     * NULL (-1) means no response has been handled yet. The server's type values are compared
     * against UNLOCK through NONE.
     */
    private int mStatus = GCUseStateManager.Status.NULL;

    private GCBaseBean mBean = null;

    /**
     * HIGH selects the lock-status interval and NORMAL the riding-status interval; it is read only
     * when a timer is created.
     */
    private int mRefreshLevel = GCUseStateManager.RefreshLevel.NORMAL;

    /**
     * Non-null exactly while polling is active; startRefreshing and stopRefreshing use it as the
     * on/off flag.
     */
    private Timer mTimer = null;

    public static class Status{
        public static final int NULL = -1;
        public static final int UNLOCK = 0;
        public static final int USE = 1;
        public static final int STOP = 2;
        public static final int NONE = 3;
    }

    public static class RefreshLevel{
        public static final int NORMAL = 0;
        public static final int HIGH = 1;
    }

    private GCUseStateManager(Context context) {
        mContext = context;
        fetchState();
    }
    public int getStatus() {
        return mStatus;
    }
    public GCBaseBean getBean() {
        return mBean;
    }
    /**
     * Sets the values locally first, then refetches, so a later server response may overwrite
     * both.
     */
    public void setStatusAndBean(int status, GCBaseBean bean) {
        mStatus = status;
        mBean = bean;
        fetchState();
    }
    /**
     * Restarts a running timer so the new interval takes effect at once. With no timer running,
     * the level is only stored and is used at the next start.
     */
    public void setRefreshLevel(int level) {
        if (mRefreshLevel != level) {
            mRefreshLevel = level;
            if (mTimer != null) {
                stopRefreshing();
                startRefreshing();
            }
        }
    }

    public static synchronized void initializeInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GCUseStateManager(context);
        }
    }

    public static synchronized GCUseStateManager getInstance() {

        if (mInstance == null) {
            throw new IllegalStateException(GCUseStateManager.class.getName() +
                    " is not initialized, call initialize(..) method first.");
        }

        return mInstance;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        // Actions other than the two application broadcasts are ignored.
        if (intent.getAction().equals(GCBaseApplication.BROADCAST_ApplicationForeground)) {
            fetchState();
        } else if (intent.getAction().equals(GCBaseApplication.BROADCAST_ApplicationBackground)) {
            stopRefreshing();
        }
    }

    public void fetchState() {
        GCUseStateRequestModel model = new GCUseStateRequestModel();
        model.setRequestListener(new GCHttpRequestListener() {
            @Override
            public void onSuccess(GCBaseBean bean) {
                GCUseStateBean useStateBean = (GCUseStateBean) bean;
                Intent intent;
                switch (useStateBean.getType()) {
                    case Status.UNLOCK:
                        mStatus = Status.UNLOCK;
                        // startRefreshing only creates a timer when none exists. A timer that is
                        // already running keeps its earlier interval even though the level is now
                        // HIGH.
                        mRefreshLevel = RefreshLevel.HIGH;
                        startRefreshing();
                        stopUpload();
                        intent = new Intent(BROADCAST_StateUpdate);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        break;
                    case Status.USE:
                        // Leaving UNLOCK drops the fast timer so the startRefreshing below
                        // rebuilds it at the NORMAL interval. From any other state, an existing
                        // timer is kept as is.
                        if (mStatus == Status.UNLOCK) {
                            mRefreshLevel = RefreshLevel.NORMAL;
                            stopRefreshing();
                        }
                        mStatus = Status.USE;
                        startRefreshing();
                        // Repeated startService calls on a running service deliver another start
                        // request instead of creating a second service.
                        startUpload();
                        // The broadcast is sent only when info is present. Otherwise mBean keeps
                        // its previous value and listeners are not notified.
                        if (useStateBean.getInfo() != null) {
                            mBean = useStateBean.getInfo();
                            intent = new Intent(BROADCAST_StateUpdate);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                        break;
                    case Status.STOP:
                        mStatus = Status.STOP;
                        mRefreshLevel = RefreshLevel.NORMAL;
                        stopRefreshing();
                        stopUpload();
                        if (useStateBean.getInfo() != null) {
                            mBean = useStateBean.getInfo();
                            intent = new Intent(BROADCAST_StateUpdate);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                        break;
                    case Status.NONE:
                        mStatus = Status.NONE;
                        mRefreshLevel = RefreshLevel.NORMAL;
                        stopRefreshing();
                        // Unlike USE and STOP, NONE assigns info even when it is null, clearing
                        // mBean.
                        mBean = useStateBean.getInfo();
                        stopUpload();
                        intent = new Intent(BROADCAST_StateUpdate);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        break;
                    // Unknown types leave every field, the timer and the service unchanged and
                    // send no broadcast.
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int code, String errorLog) {
                // these error codes stop the polling timer
                if (code == GCBaseHttpRequest.ERROR_TOKEN_TIMEOUT || code == GCBaseHttpRequest.ERROR_USER_FREEZE) {
                    GCUseStateManager.this.stopRefreshing();
                }
                // Sent for every failure, so listeners are notified even though status and bean
                // are unchanged.
                Intent intent = new Intent(BROADCAST_StateUpdate);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });

        GCBaseHttpRequest.startWithModel(model);
    }

    private void startRefreshing() {
        if (mTimer == null) {
            mTimer = new Timer();
            // Timer periods are in milliseconds, so the configured intervals are used as
            // milliseconds.
            long interval = mRefreshLevel == RefreshLevel.HIGH
                    ? GCGeneralConfigsManager.getInstance().getRefreshLockStatusInterval()
                    : GCGeneralConfigsManager.getInstance().getRefreshRidingStatusInterval();

            // The first run comes one interval after scheduling and then repeats each interval;
            // with 5000, fetches happen at 5s, 10s, 15s. fetchState then runs on the Timer's own
            // thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    fetchState();
                }
            }, interval, interval);
        }

    }

    private void stopRefreshing() {
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared to let
            // startRefreshing build a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void startUpload() {
        Intent intent = new Intent(GCBaseApplication.getInstance(), GCUploadService.class);
        GCBaseApplication.getInstance().startService(intent);
    }

    public void stopUpload() {
        // Stopping a service that is not running has no effect, so the state cases can call this
        // unconditionally.
        Intent intent = new Intent(GCBaseApplication.getInstance(), GCUploadService.class);
        GCBaseApplication.getInstance().stopService(intent);
    }

}
