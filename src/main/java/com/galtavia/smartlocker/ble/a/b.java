package com.galtavia.smartlocker.ble.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The lock service's interface (AIDL style), bound by BleLockController. BleService runs in the
 * app's own process, so its binder is always local.
 */
public interface b extends IInterface {

    void a(com.galtavia.smartlocker.ble.a.a callback) throws RemoteException;

    void b(com.galtavia.smartlocker.ble.a.a callback) throws RemoteException;

    /** Sends the phone's location to the lock. */
    void a(double latitude, double longitude) throws RemoteException;

    /** Sends the unlock command. */
    void a(String accountId, int serverTimeSec, String keys, int encryptionKey) throws RemoteException;

    /** Connects to the lock with this MAC address. */
    void a(String mac) throws RemoteException;

    /** Whether this device has Bluetooth LE. */
    boolean a() throws RemoteException;

    /** Deletes the lock record with this trade number. */
    void b(String bikeTradeNo) throws RemoteException;

    /** Whether Bluetooth is on. */
    boolean b() throws RemoteException;

    /** Asks the connected lock for its status. */
    void c() throws RemoteException;

    /** Scans with low latency. */
    void d() throws RemoteException;

    /** Scans with low power. */
    void e() throws RemoteException;

    void f() throws RemoteException;

    void g() throws RemoteException;

    boolean h() throws RemoteException;

    void i() throws RemoteException;

    /** Asks the connected lock for its records. */
    void k() throws RemoteException;

    /** Stub: the service's binder. */
    abstract class a extends Binder implements b {
        private static final String DESCRIPTOR = "com.galtavia.smartlocker.ble.a.b";

        public a() {
            attachInterface(this, DESCRIPTOR);
        }

        /** asInterface: the service behind a binder of this process. */
        public static b a(IBinder binder) {
            return binder == null ? null : (b) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
