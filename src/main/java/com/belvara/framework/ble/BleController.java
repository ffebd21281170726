/*
 * Defines the BLE operations the lock layer uses (scanning, connecting, sending an unlock command
 * or a location, reading and deleting lock records, switching power modes), together with the
 * listener that receives their results.
 */
package com.belvara.framework.ble;

import com.belvara.framework.model.bean.LockCmdResult;
import com.belvara.framework.model.bean.LockRecord;

public interface BleController {

    void setListener(BleListener listener);

    void sendUnlockCommand(LockCmdResult lockCmdResult, String accountId);

    void connect(String address);

    void sendLocation(double lat, double lon);

    boolean isBleSupported();

    void deleteRecord(String recordId);

    boolean isReady();

    void setHighMode();

    void setNormalMode();

    void startScan();

    void requestLockRecords();

    boolean isScanning();

    void stopScan();

    void disconnect();

    /**
     * Events delivered after the fact; BleLockController invokes each of them on the main looper.
     */
    interface BleListener {
        void onCommandAccepted();

        void onCommandDone();

        void onCommandTimeout();

        void onCommandFailed(String info);

        void onUnlockFailed(String info);

        void onConnectFailed(String info);

        void onLockRejected(String info);

        void onReady();

        void onServiceConnected();

        void onDisconnected();

        void onRecord(LockRecord record);

        void onBikeDetails(String bikeId, String keySerial, String keyMacAddress, String keyBattery);

        void onBikeScanned(String bikeId, String mac);
    }
}
