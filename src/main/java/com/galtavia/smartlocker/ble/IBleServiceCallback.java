package com.galtavia.smartlocker.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback of the lock service (AIDL style): BleService reports through it what it hears from the
 * scanner and from the lock.
 */
public interface IBleServiceCallback extends IInterface {

    /** Link state: true once a lock is connected and its replies can be read. */
    void onConnectionChanged(boolean connected, String deviceName) throws RemoteException;

    /** One record kept by the lock: rider account, trade number, timestamp (s), type, key, index, capacity, voltage. */
    void onRecord(String phone, String bikeTradeNo, String timestamp, String transType, String macKey, String index, String cap, String vol) throws RemoteException;

    /** A reply of the lock: 'B' (66) command accepted, 'F' (70) nothing more / waiting, 'P' (80) lock closed. */
    void onReply(int code) throws RemoteException;

    /** A scan result. */
    void onScanResult(String name, String mac, int rssi) throws RemoteException;

    /** The lock's key data; BleService does not report it (its locks send details instead). */
    void onKeyData(String bikeId, String keySerial, String keyMd5, String keyPassword, int keyBattery, String onPassword, String offPassword) throws RemoteException;

    /** A failure: 65 unlock refused, 66 connection failed, 70 lock rejected, other codes a failed command. */
    void onError(int errorCode, String message) throws RemoteException;

    /** The lock's details, in answer to a status query or a location. */
    void onLockDetails(String bikeId, String keySerial, String keyMacAddress, String keyBattery) throws RemoteException;

    /** Stub: a local binder carrying the callback. */
    abstract class Stub extends Binder implements IBleServiceCallback {
        private static final String DESCRIPTOR = "com.galtavia.smartlocker.ble.IBleServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
