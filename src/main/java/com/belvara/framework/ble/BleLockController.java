/*
 * Bridges the SDK to a bound BLE service: bindBleService starts the binding, and once the service
 * connects the controller registers bleCallback and keeps the binder interface in bleService. Each
 * outgoing command checks bleService first and does nothing, or returns false, until the service
 * is connected, swallowing RemoteException. Incoming service callbacks become BleListener events
 * posted to a main-looper handler, so the single listener set through setListener receives them on
 * the main thread. The connecting flag spans a connect call until the next connection change or
 * error, and refuses overlapping connect calls.
 */
package com.belvara.framework.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.belvara.framework.account.DebugLog;
import com.belvara.framework.model.bean.LockCmdResult;
import com.belvara.framework.model.bean.LockRecord;
import com.galtavia.smartlocker.ble.BleService;
import com.galtavia.smartlocker.ble.IBleService;
import com.galtavia.smartlocker.ble.IBleServiceCallback;

public class BleLockController implements BleController {

    private static String TAG = "BelvaRaDebug";
    /**
     * Lazily created singleton; volatile for the double-checked locking in getInstance.
     */
    private static volatile BleLockController instance;
    /**
     * Only one listener at a time; setListener replaces the previous one, and each posted runnable
     * checks it again because it may be cleared before the runnable runs.
     */
    private       BleListener                 listener;
    /**
     * Created in bindBleService on the main looper, so every listener call posted through it runs
     * on the main thread.
     */
    private       Handler                     handler;
    private       IBleService                 bleService;
    private       boolean                     bound;
    /**
     * True from connect until onConnectionChanged, onError, disconnect or a throwing connect call
     * clears it.
     */
    private       boolean                     connecting;
    private       boolean                     connected;
    private       String                      deviceName;

    private BleLockController() {

    }

    public static BleLockController getInstance() {
        if (instance == null) {
            synchronized (BleLockController.class) {
                if (instance == null) {
                    instance = new BleLockController();
                }
            }
        }
        return instance;
    }

    /**
     * Receives events from the BLE service; each handler logs, builds the event data and posts the
     * listener call to handler rather than calling the listener directly.
     */
    IBleServiceCallback.Stub bleCallback = new IBleServiceCallback.Stub() {
        @Override
        public void onConnectionChanged(boolean isConnected, String connectedDeviceName) {
            DebugLog.errorWithTag(TAG, "bleStatus :" + isConnected);
            connected = isConnected;
            if (isConnected) {
                deviceName = connectedDeviceName;
                // onReady is delayed by 900 ms after a connection is reported, whereas
                // onDisconnected is posted at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onReady();
                        }
                    }
                }, 900);

            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDisconnected();
                        }
                    }
                });
            }

            // Either way the attempt is finished, which lets connect run again.
            connecting = false;
        }

        @Override
        public void onRecord(String bikeId, String mac, String startTime, String endTime, String accountId, String createTime, String amount, String content) {
            DebugLog.errorWithTag(TAG, "bleGetRecord");
            // Records that arrive with no listener, or before handler exists, are dropped rather
            // than queued.
            if (listener == null) {
                return;
            }
            if (handler == null) {
                return;
            }
            final LockRecord record = new LockRecord(bikeId, mac, startTime, endTime, accountId, createTime, amount, content);
            DebugLog.errorWithTag(TAG, "当前记录：" + record);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRecord(record);
                    }
                }
            });
        }

        @Override
        public void onReply(int code) {
            DebugLog.errorWithTag(TAG, "bleCmdReply :" + code);
            if (listener == null) {
                return;
            }
            Runnable run;

            // Reply codes map to events: 66 to onCommandAccepted, 70 to onCommandTimeout, 80 to
            // onCommandDone, and any other code to onCommandFailed with an empty message.
            if (code == 66) {
                run = new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCommandAccepted();
                        }
                    }
                };
            } else if (code == 70) {
                run = new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCommandTimeout();
                        }
                    }
                };
            } else if (code == 80) {
                run = new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCommandDone();
                        }
                    }
                };
            } else {
                run = new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCommandFailed("");
                        }
                    }
                };
            }
            handler.post(run);
        }

        @Override
        public void onScanResult(String scanned, final String mac, int rssi) {
            // Only names starting with "bike:" or "SGBK:" count as bikes; every other scan result,
            // including a null name, is ignored.
            if (scanned == null || !(scanned.startsWith("bike:") || scanned.startsWith("SGBK:"))) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    // Example: "bike: 1234567890AB" loses its prefix, is trimmed to "1234567890AB"
                    // and is cut to its first 9 characters, "123456789"; a shorter id is kept
                    // whole.
                    String bikeId = scanned;
                    if (scanned.startsWith("bike:")) {
                        bikeId = scanned.replaceFirst("bike:", "").trim();
                    }
                    if (scanned.startsWith("SGBK:")) {
                        bikeId = scanned.replaceFirst("SGBK:", "").trim();
                    }
                    if (bikeId.length() > 9) {
                        bikeId = bikeId.substring(0, 9);
                    }
                    if (listener != null) {
                        listener.onBikeScanned(bikeId, mac);
                    }
                }
            });
        }

        @Override
        public void onKeyData(String bikeId, String keySerial, String keyMd5, String keyPassword, int keyBattery, String onPassword, String offPassword) {

        }

        @Override
        public void onError(int errorCode, String response) {
            DebugLog.errorWithTag(TAG, "bleCmdError :" + errorCode + " msg:" + response);
            // Cleared before the listener check, so an error frees connect even when no listener
            // is set.
            connecting = false;
            if (listener == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // Error codes use a different table from onReply: 65 to onUnlockFailed, 66
                        // to onConnectFailed, 70 to onLockRejected, and any other code to
                        // onCommandFailed, each passing the service's message along.
                        switch (errorCode) {
                            case 65:
                                listener.onUnlockFailed(response);
                                break;
                            case 66:
                                listener.onConnectFailed(response);
                                break;
                            case 70:
                                listener.onLockRejected(response);
                                break;
                            default:
                                listener.onCommandFailed(response);
                                break;
                        }
                    }

                }
            });

        }

        @Override
        public void onLockDetails(String bikeId, final String keySerial, final String keyMacAddress, String keyBattery) {
            DebugLog.errorWithTag(TAG, "bleGetBike  keySerial:" + keySerial + " mac:" + keyMacAddress + "  vol:" + keyBattery);
            if (listener == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // Details are forwarded as received, with the battery value still a
                        // string.
                        listener.onBikeDetails(bikeId, keySerial, keyMacAddress, keyBattery);
                    }
                }
            });
        }

    };

    @Override
    public void sendLocation(double lat, double lon) {
        if (bleService == null) {
            return;
        }
        try {
            DebugLog.errorWithTag(TAG, "getLockStatus");
            // Forwarded only when bound; a RemoteException is ignored, so the caller sees no sign
            // of failure.
            bleService.sendLocation(lat, lon);
        } catch (RemoteException e) {

        }

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            DebugLog.errorWithTag(TAG, "onServiceConnected");
            try {
                // The callback is registered as soon as the binder arrives, before
                // onServiceConnected is posted to the listener.
                bleService = IBleService.Stub.asInterface(binder);
                bleService.registerCallback(bleCallback);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onServiceConnected();
                        }
                    }
                });

            } catch (RemoteException e) {

            }
        }

        public void onServiceDisconnected(ComponentName name) {
            DebugLog.errorWithTag(TAG, "onServiceDisconnected");
            try {
                if (bleService != null) {
                    // Unregistering and nulling the interface turns every public command into a
                    // no-op until the service connects again; a RemoteException still nulls it.
                    bleService.unregisterCallback(bleCallback);
                    bleService = null;
                }
            } catch (RemoteException e) {
                bleService = null;
            }
        }
    };

    public void bindBleService(Context context) {
        Intent intent = new Intent(context, BleService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
        // through serviceConnection.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        DebugLog.errorWithTag(TAG, "bindService");
        handler = new Handler(Looper.getMainLooper());
        bound = true;
    }

    @Override
    public void setListener(BleListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendUnlockCommand(LockCmdResult cmdResult, String accountId) {
        if (bleService == null) {
            return;
        }
        try {
            DebugLog.errorWithTag(TAG, "unlock --- accountId = " + accountId);
            DebugLog.errorWithTag(TAG, "unlock --- lockCmdResult = " + cmdResult);
            // Server time is divided from milliseconds to whole seconds before the int cast, e.g.
            // 1500000000123 becomes 1500000000.
            bleService.unlock(accountId, (int) (cmdResult.getServerTime() / 1000), cmdResult.getKeys(), cmdResult.getEncryptionKey());
        } catch (RemoteException e) {
        }

    }

    @Override
    public void connect(String macId) {
        if (bleService == null) {
            return;
        }
        // A second connect while one is pending is refused and logged; the flag is set before the
        // remote call and reset if that call throws.
        if (connecting) {
            DebugLog.error("connect failure : service is connecting");
            return;
        }

        try {
            DebugLog.error("connect");
            connecting = true;
            bleService.connect(macId);
        } catch (RemoteException e) {
            connecting = false;
        }
    }


    @Override
    public boolean isBleSupported() {
        // False both before the service is bound and when the remote call fails, so false does not
        // prove the device lacks BLE.
        if (bleService == null) {
            return false;
        }
        try {
            return bleService.isBleSupported();
        } catch (RemoteException e) {

        }
        return false;
    }

    @Override
    public void deleteRecord(String recordId) {
        if (bleService == null) {
            return;
        }
        try {
            DebugLog.errorWithTag(TAG, "deleteLockRecord = " + recordId);
            bleService.deleteRecord(recordId);
        } catch (RemoteException e) {
        }
    }

    @Override
    public boolean isReady() {
        if (bleService == null) {
            return false;
        }
        try {
            // Ready here means the service reports Bluetooth as enabled, not that a lock is
            // connected.
            return bleService.isBluetoothEnabled();
        } catch (RemoteException e) {
        }
        return false;
    }

    @Override
    public void setHighMode() {
        if (bleService == null) {
            return;
        }
        try {
            DebugLog.errorWithTag(TAG, "setHighMode");
            bleService.setHighMode();
        } catch (RemoteException e) {

        }
    }

    @Override
    public void setNormalMode() {
        if (bleService == null) {
            return;
        }
        try {
            DebugLog.errorWithTag(TAG, "setNormalMode");
            bleService.setNormalMode();
        } catch (RemoteException e) {
        }
    }

    @Override
    public void startScan() {
        DebugLog.error("startScan");
        if (bleService == null) {
            DebugLog.error("startScan failure : service is not connected");
            return;
        }
        try {
            // Returns early when a scan is already running.
            boolean isScanning = bleService.isScanning();
            if (isScanning) {
                DebugLog.error("startScan failure : service is scanning");
                return;
            }
            // The running scan is stopped before a new one starts.
            bleService.stopScan();
            bleService.startScan();
        } catch (RemoteException e) {
            DebugLog.error("startScan failure : RemoteException --" + e.toString());
        }
    }

    /**
     * Not part of BleController; like the other commands it does nothing until the service is
     * bound.
     */
    public void refreshStatus() {
        if (bleService == null) {
            return;
        }
        try {
            bleService.queryStatus();
        } catch (RemoteException e) {
        }
    }

    @Override
    public boolean isScanning() {
        if (bleService == null) {
            return false;
        }
        try {
            return bleService.isScanning();
        } catch (RemoteException e) {
        }
        return false;
    }

    @Override
    public void stopScan() {
        if (bleService == null) {
            return;
        }

        try {
            DebugLog.errorWithTag(TAG, "stopScan");
            bleService.stopScan();
        } catch (RemoteException e) {

        } catch (NullPointerException e) {
            DebugLog.error(e.toString());
        }
    }

    @Override
    public void disconnect() {
        if (bleService == null) {
            return;
        }
        try {
            DebugLog.errorWithTag(TAG, "disconnect");
            bleService.disconnect();
            // connecting is reset only when the remote disconnect call returns without throwing.
            connecting = false;
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
            DebugLog.error(e.toString());
        }
    }


    @Override
    public void requestLockRecords() {
        if (bleService == null) {
            return;
        }

        try {
            DebugLog.errorWithTag(TAG, "getLockRecord");
            // Nothing is returned here; bleCallback.onRecord is where each record reaches the
            // listener as a LockRecord.
            bleService.requestRecords();
        } catch (RemoteException | NullPointerException e) {
        }
    }

}
