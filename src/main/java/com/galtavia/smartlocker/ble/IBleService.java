package com.galtavia.smartlocker.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The lock service's interface (AIDL style), bound by BleLockController. BleService runs in the
 * app's own process, so its binder is always local.
 */
public interface IBleService extends IInterface {

    void registerCallback(IBleServiceCallback callback) throws RemoteException;

    void unregisterCallback(IBleServiceCallback callback) throws RemoteException;

    /** Sends the phone's location to the lock. */
    void sendLocation(double latitude, double longitude) throws RemoteException;

    /** Sends the unlock command. */
    void unlock(String accountId, int serverTimeSec, String keys, int encryptionKey) throws RemoteException;

    /** Connects to the lock with this MAC address. */
    void connect(String mac) throws RemoteException;

    /** Whether this device has Bluetooth LE. */
    boolean isBleSupported() throws RemoteException;

    /** Deletes the lock record with this trade number. */
    void deleteRecord(String bikeTradeNo) throws RemoteException;

    /** Whether Bluetooth is on. */
    boolean isBluetoothEnabled() throws RemoteException;

    /** Asks the connected lock for its status. */
    void queryStatus() throws RemoteException;

    /** Later scans run with low latency. */
    void setHighMode() throws RemoteException;

    /** Later scans save power. */
    void setNormalMode() throws RemoteException;

    void startScan() throws RemoteException;

    void stopScan() throws RemoteException;

    boolean isScanning() throws RemoteException;

    void disconnect() throws RemoteException;

    /** Asks the connected lock for its records. */
    void requestRecords() throws RemoteException;

    /** Stub: the service's binder. */
    abstract class Stub extends Binder implements IBleService {
        private static final String DESCRIPTOR = "com.galtavia.smartlocker.ble.IBleService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder of this process. */
        public static IBleService asInterface(IBinder binder) {
            return binder == null ? null : (IBleService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
