/*
 * Uploads the device's filtered location during a ride, from a sticky foreground service that
 * holds a partial wake lock. onCreate takes the lock and starts location updates. Each update
 * whose filtered fix is newer than the last accepted upload sends that fix, and only a success
 * moves the timestamp forward. onStartCommand posts the ride notification with elapsed minutes,
 * and onDestroy stops updates and releases the lock.
 */
package com.solrazo.cycle.android.modules.main.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsManager;
import com.solrazo.cycle.android.libcommon.net.http.GCBaseHttpRequest;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpRequestListener;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.requestmodel.GCUploadLocationRequestModel;

import java.util.Map;

public class GCUploadService extends Service {
    /**
     * Timestamp of the last fix the server accepted; because it starts at 0, the first filtered
     * fix with a positive timestamp is uploaded.
     */
    public long lastFilteredCurLocationTimestamp;

    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Intent notificationIntent = new Intent(this, GCMainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification brings the existing main activity to the front rather than
        // stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        String notificationChannelId = null;
        // Channels exist only from Android O; on older versions the channel id stays null, which
        // NotificationCompat ignores there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.main_riding);
            String channelName = getString(R.string.main_riding);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setShowBadge(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationChannelId = getString(R.string.main_riding);
        }

        String contentText = "";
        if (GCUseStateManager.getInstance().getBean() instanceof GCOrderBean) {
            // Use time is divided by 60 and rounded up, so 125 becomes 3 and any remainder counts
            // as a full minute; for other bean types the text stays empty.
            int timeMinute = (int) Math.ceil(((GCOrderBean) GCUseStateManager.getInstance().getBean()).getUseTime() / 60.0);
            contentText += String.format(getString(R.string.smin), timeMinute);
        }

        Notification notification = new NotificationCompat.Builder(this, notificationChannelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.main_riding))
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .build();
        // FLAG_NO_CLEAR keeps the notification from being removed when the user clears all
        // notifications.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(1, notification);

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off so location callbacks
        // continue; it is held until onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
        wakeLock.acquire();

        // start updating location
        long interval;
        try {
            interval = GCGeneralConfigsManager.getInstance().getUploadUsingLocationInterval();
        } catch (Exception e) {
            e.printStackTrace();
            // If the configured interval cannot be read, 10000 is passed instead.
            interval = 10000;
        }

        // Updates start only if fine or coarse location is granted; when neither is, onCreate
        // returns with the wake lock still held and no uploads happen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        GCBaseMapService.getMapService().startUpdatingLocation(mapServiceListener, interval);
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when it is handed to
     * startUpdatingLocation.
     */
    private GCBaseMapService.OnMapServiceListener mapServiceListener = new GCBaseMapService.OnMapServiceListener() {
        @Override
        public void onUpdateLocationFinished(GCBaseMapService.Coordinate2D curLocation) {
            final long filteredCurLocationTimestamp = GCBaseMapService.getMapService().getFilteredCurLocationTimestamp();

            // Only a filtered fix newer than the last accepted one is sent; after a failure the
            // timestamp stays unchanged, so the same fix or a later one is sent again on the next
            // callback.
            if (filteredCurLocationTimestamp > lastFilteredCurLocationTimestamp) {
                GCBaseMapService.Coordinate2D filteredCurLocation = GCBaseMapService.getMapService().getFilteredCurLocation();
                final GCUploadLocationRequestModel requestModel = new GCUploadLocationRequestModel(filteredCurLocation.getLongitude(), filteredCurLocation.getLatitude());
                requestModel.setRequestListener(new GCHttpRequestListener() {
                    @Override
                    public void onSuccessStringMap(Map<String, String> result) {
                        // Records the timestamp that was read before the request, not a newer one
                        // that may have arrived since.
                        lastFilteredCurLocationTimestamp = filteredCurLocationTimestamp;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Only code 2003 and ERROR_TOKEN_TIMEOUT end uploading. Any other failure waits for the
                        // next location callback.
                        if (code == 2003 || code == GCBaseHttpRequest.ERROR_TOKEN_TIMEOUT) {
                            GCUseStateManager.getInstance().stopUpload();
                        }
                    }
                });
                GCBaseHttpRequest.startWithModel(requestModel);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the ride notification together with the foreground state.
        stopForeground(true);

        // stop updating location
        GCBaseMapService.getMapService().stopUpdatingLocation();

        wakeLock.release();
    }
}
