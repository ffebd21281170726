/*
 * Tracks whether any activity of the app is on screen and announces each change over
 * LocalBroadcastManager. onCreate publishes the instance for getInstance and registers a lifecycle
 * callback that keeps a list of started activities. The list going from empty to one entry marks
 * the foreground and going back to empty marks the background, but the foreground broadcast is
 * skipped on the very first start. isInForeground reports the last state seen.
 */
package com.solrazo.cycle.android.libcommon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class GCBaseApplication extends Application {

    /**
     * Set in onCreate and null before that, so static callers such as the bean code rely on
     * onCreate having run.
     */
    public static GCBaseApplication mInstance;

    public static final String BROADCAST_ApplicationForeground = "com.pridatro.cycle.application.foreground";

    public static final String BROADCAST_ApplicationBackground = "com.pridatro.cycle.application.background";

    /**
     * Written only from the lifecycle callbacks below, which run on the main thread.
     */
    private static boolean inForeground = false;

    public static GCBaseApplication getInstance() {
        return mInstance;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        GCBaseApplication.mInstance = this;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Holds activities between onStart and onStop. A newly opened activity starts before
            // the one it covers stops, so the list does not empty while the user moves within the
            // app.
            List<Activity> activityList = new ArrayList<>();
            boolean startFlag = false;
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the step from no started activity to one counts as entering the foreground.
                if (activityList.size() <= 0) {
                    GCBaseApplication.inForeground = true;
                    if(!startFlag){
                        //应用创建时，第一次不发消息
                        startFlag = true;
                    }else {
                        //通知应用进入前台
                        Intent intent = new Intent(BROADCAST_ApplicationForeground);
                        LocalBroadcastManager.getInstance(GCBaseApplication.this).sendBroadcast(intent);
                    }
                }
                activityList.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Once the last started activity stops, the app is treated as being in the
                // background.
                activityList.remove(activity);
                if (activityList.size() <= 0) {
                    GCBaseApplication.inForeground = false;
                    //通知应用进入后台
                    Intent intent = new Intent(BROADCAST_ApplicationBackground);
                    LocalBroadcastManager.getInstance(GCBaseApplication.this).sendBroadcast(intent);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
