package com.solrazo.cycle.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.api.CallbackManager;
import com.belvara.framework.ble.BleLockController;
import com.belvara.framework.unlock.UnlockManager;
import com.galtavia.smartlocker.ble.BleService;
import com.pridatro.sdk.auth.GrabAuthSdk;
import com.ralredex.openlock.admin.AnyBikeSDK;
import com.solrazo.cycle.android.libcommon.businessservice.dialog.GCDialogManger;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsManager;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.http.GCHttpClient;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager;
import com.solrazo.cycle.android.modules.main.GCUseStateManager;
import com.solrazo.cycle.android.modules.unlock.GCUnlockManager;
import com.solrazo.cycle.android.modules.ubike.network.RetrofitFactory;

import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

/** Host set-up under Robolectric: what the phone and the platform give the app. */
public final class TestHost {
    private TestHost() {
    }

    /** The phone has Bluetooth LE, switched on. */
    public static void bluetoothOn(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Answers the app's bind of BleService (BelvaRaSDK.init) with the binder of a real BleService. */
    public static void bindBleService(Application app) {
        BleService service = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent(app, BleService.class)));
    }

    /**
     * Robolectric runs every test in one process; the app's process-wide singletons are emptied so
     * each test's application starts as a new process would, and their timer threads end.
     */
    public static void freshProcess() {
        try {
            for (Class<?> type : new Class<?>[] {GCUserInfoManager.class, GCGeneralConfigsManager.class, GCUseStateManager.class,
                    GCMarketPlaceManager.class, GCHttpClient.class, GCDialogManger.class, RetrofitFactory.class, BelvaRaSDK.class,
                    AnyBikeSDK.class, GrabAuthSdk.class, UnlockManager.class, BleLockController.class, CallbackManager.class,
                    LocalBroadcastManager.class}) {
                for (Field field : type.getDeclaredFields()) {
                    // Plain Object fields are locks, which stay.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() != Object.class) {
                        field.setAccessible(true);
                        endTimers(field.get(null));
                        field.set(null, field.getType() == boolean.class ? false : field.getType().isPrimitive() ? field.get(null) : null);
                    }
                }
            }
            // The map service is a final singleton: it takes a new instance's state. FileProvider keeps
            // each authority's paths, which lie in a data directory that changes with each test.
            renew(GCBaseMapService.getMapService());
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** GCUnlockManager's holder field is final: its one instance takes a new one's state (any order poll stopped). */
    public static void freshUnlockManager() {
        try {
            renew(GCUnlockManager.Companion.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives a kept singleton the fields of a newly made instance of its class, ending its timers. */
    private static void renew(Object kept) throws ReflectiveOperationException {
        endTimers(kept);
        Constructor<?> constructor = kept.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Class<?> type = kept.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(kept, field.get(fresh));
                }
            }
        }
    }

    /** The timer threads of an old process's singleton (e.g. GCUseStateManager's polling) end with it. */
    private static void endTimers(Object singleton) throws IllegalAccessException {
        for (Field field : singleton == null ? new Field[0] : singleton.getClass().getDeclaredFields()) {
            if (field.getType() == Timer.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                if (field.get(singleton) != null) {
                    ((Timer) field.get(singleton)).cancel();
                }
            }
        }
    }

    /** Robolectric installs the app unsigned; a phone's package manager gives its signing certificate. */
    public static void signApp(Application app) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(("debug certificate of " + app.getPackageName()).getBytes())};
    }

    /** Android's default HostnameVerifier checks host names; the JVM's denies every one. */
    public static void useAndroidHostnameVerifier() {
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }
}
