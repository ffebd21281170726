/*
 * Ties bound clients to a single GATT link with a lock. Binder calls build packets with
 * CommandBuilder and write them through send. gattCallback walks each connection through the MTU
 * request, service discovery and the notification descriptor write, and sets linked only at the
 * end. onReply sorts each notification into an error, record, details or plain reply report, and
 * report hands every outcome to each registered callback. gatt and linked are shared by binder
 * threads and Bluetooth callbacks: connect, disconnect, send and the connection-state handler lock
 * the service object, and SharedState.ready follows linked.
 */
package com.galtavia.smartlocker.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.galtavia.smartlocker.ble.protocol.AppLog;
import com.galtavia.smartlocker.ble.protocol.ByteUtils;
import com.galtavia.smartlocker.ble.protocol.CommandBuilder;
import com.galtavia.smartlocker.ble.protocol.PacketUtils;
import com.galtavia.smartlocker.ble.protocol.SharedState;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lock service: scans for locks with BleScanner, connects to one by MAC and speaks the galtavia
 * packet protocol with it. Commands (CommandBuilder) are written to {@link #WRITE_UUID}; the lock
 * answers through notifications of {@link #NOTIFY_UUID}, framed the same way, with an ASCII letter
 * as command: 'S' its details ("bikeId,keySerial,mac,battery"), 'G' one record (eight
 * comma-separated fields, see {@link IBleServiceCallback#onRecord}), 'B' command accepted, 'F'
 * no more records (or waiting for a location), 'P' lock closed. A payload whose first byte is
 * negative is an error code (PacketUtils.getErrorMessage). Record requests and deletions go as the
 * 0x86 command with sub-command 01 and 02 + the trade number's ASCII bytes.
 */
public class BleService extends Service {
    public static final UUID SERVICE_UUID = UUID.fromString("f7580001-142a-42d2-a2ec-982fe90cac3a");
    public static final UUID WRITE_UUID = UUID.fromString("f7580002-142a-42d2-a2ec-982fe90cac3a");
    public static final UUID NOTIFY_UUID = UUID.fromString("f7580003-142a-42d2-a2ec-982fe90cac3a");
    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable-notification
     * value to it makes the lock push replies on NOTIFY_UUID.
     */
    static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String TAG = "BleService";

    /**
     * Copy-on-write, so report can drop a dead callback mid-loop and binder threads can register
     * while a report is running.
     */
    private final List<IBleServiceCallback> callbacks = new CopyOnWriteArrayList<>();
    private BluetoothAdapter adapter;
    private BleScanner scanner;
    private volatile boolean scanning;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writer;
    /**
     * True only after the notification descriptor write succeeds; forget clears it and reports the
     * loss.
     */
    private volatile boolean linked;

    /**
     * One callback invocation, so report can apply the same event to each client and drop any
     * client that throws RemoteException.
     */
    private interface Report {
        void to(IBleServiceCallback callback) throws RemoteException;
    }

    private final IBinder binder = new IBleService.Stub() {
        @Override
        public void registerCallback(IBleServiceCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(IBleServiceCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void sendLocation(double latitude, double longitude) {
            send(CommandBuilder.buildLocation(latitude, longitude));
        }

        @Override
        public void unlock(String accountId, int serverTimeSec, String keys, int encryptionKey) {
            send(CommandBuilder.buildAuthPacket(accountId, serverTimeSec, keys, encryptionKey));
        }

        @Override
        public void connect(String mac) {
            BleService.this.connect(mac);
        }

        @Override
        public boolean isBleSupported() {
            return adapter != null && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }

        @Override
        public void deleteRecord(String bikeTradeNo) {
            // Sub-command 02 followed by the trade number's ASCII bytes in hex: "AB12" becomes
            // "0241423132" before CommandBuilder frames it.
            send(CommandBuilder.buildCommand("02" + ByteUtils.bytesToHex(bikeTradeNo.getBytes(StandardCharsets.US_ASCII))));
        }

        @Override
        public boolean isBluetoothEnabled() {
            return adapter != null && adapter.isEnabled();
        }

        @Override
        public void queryStatus() {
            send(CommandBuilder.buildStatusQuery());
        }

        @Override
        public void setHighMode() {
            scanner.setScanMode(SignalLevel.HIGH);
        }

        @Override
        public void setNormalMode() {
            scanner.setScanMode(SignalLevel.LOW);
        }

        @Override
        public void startScan() {
            scanning = true;
            scanner.startScan();
        }

        @Override
        public void stopScan() {
            scanning = false;
            scanner.stop();
        }

        @Override
        public boolean isScanning() {
            return scanning;
        }

        @Override
        public void disconnect() {
            BleService.this.disconnect();
        }

        @Override
        public void requestRecords() {
            send(CommandBuilder.buildCommand("01"));
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (BleService.this) {
                // Events from a link that connect or disconnect has already replaced are dropped;
                // forget closed that link when it stopped being current.
                if (g != gatt) return;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    // Room for a whole packet in one notification before the services are looked up.
                    if (Build.VERSION.SDK_INT < 21 || !g.requestMtu(185)) g.discoverServices();
                    return;
                }
                // A successful move to a state other than disconnected, such as connecting or
                // disconnecting, is ignored; any failure status or a disconnect tears the link
                // down.
                if (newState != BluetoothProfile.STATE_DISCONNECTED && status == BluetoothGatt.GATT_SUCCESS) return;
                // Read before forget clears linked: forget reports a link that dropped after
                // coming up as lost, and one that never came up is reported here as error 66.
                boolean wasLinked = linked;
                gatt = null;
                forget(g);
                if (!wasLinked) report(cb -> cb.onError(66, PacketUtils.getDefaultError(BleService.this)));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            g.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notifier = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            writer = service == null ? null : service.getCharacteristic(WRITE_UUID);
            // A missing characteristic or a refused local notification switch ends the attempt
            // with error 66 and a disconnect.
            if (writer == null || notifier == null || !g.setCharacteristicNotification(notifier, true)) {
                report(cb -> cb.onError(66, PacketUtils.getDefaultError(BleService.this)));
                disconnect();
                return;
            }
            // Enabling notifications locally is not enough; this descriptor write tells the lock
            // to notify, and onDescriptorWrite finishes the setup.
            BluetoothGattDescriptor config = notifier.getDescriptor(CLIENT_CONFIG_UUID);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                report(cb -> cb.onError(66, PacketUtils.getDefaultError(BleService.this)));
                disconnect();
                return;
            }
            // Replies are readable only now, so linked, SharedState.ready and the connected report
            // are set here and not on connection.
            linked = true;
            SharedState.ready = true;
            report(cb -> cb.onConnectionChanged(true, g.getDevice().getName()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // Byte 3 of the rejected packet is reported as the error code, the same byte send
                // uses when a write cannot start.
                report(cb -> cb.onError(ByteUtils.unsignedByte(characteristic.getValue()[3]), PacketUtils.getDefaultSendError(BleService.this)));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (NOTIFY_UUID.equals(characteristic.getUuid())) onReply(characteristic.getValue());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Without a BluetoothManager adapter stays null; isBleSupported and isBluetoothEnabled
        // then return false and connect reports error 66.
        adapter = manager == null ? null : manager.getAdapter();
        SharedState.ready = false;
        scanner = new BleScanner(adapter);
        scanner.setListener((device, name, rssi, timestamp) -> report(cb -> cb.onScanResult(name, device.getAddress(), rssi)));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        scanner.stop();
        scanner.release();
        // disconnect closes the link and, through forget, reports it lost to the clients still
        // registered when a lock was linked.
        disconnect();
        super.onDestroy();
    }

    private synchronized void connect(String mac) {
        // checkBluetoothAddress accepts only the upper-case "AA:BB:CC:DD:EE:FF" form, so a
        // lower-case MAC ends here with error 66 and the current link untouched.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            report(cb -> cb.onError(66, PacketUtils.getDefaultError(this)));
            return;
        }
        disconnect();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        gatt = device.connectGatt(this, false, gattCallback);
        if (gatt == null) report(cb -> cb.onError(66, PacketUtils.getDefaultError(this)));
    }

    private synchronized void disconnect() {
        // gatt is set to null before the old link is told to disconnect, so the old link's
        // callbacks fail the g != gatt check and are ignored.
        BluetoothGatt old = gatt;
        gatt = null;
        if (old != null) {
            old.disconnect();
            forget(old);
        }
    }

    /** Closes a link that is no longer the current one, and reports it lost if it was up. */
    private void forget(BluetoothGatt old) {
        // close runs every time, but the lost report goes out only when the link had come up, so
        // an attempt that never linked gets no lost report here.
        old.close();
        if (linked) {
            linked = false;
            SharedState.ready = false;
            report(cb -> cb.onConnectionChanged(false, old.getDevice().getName()));
        }
    }

    private synchronized void send(byte[] packet) {
        AppLog.logDebug(TAG, "send " + ByteUtils.bytesToHex(packet));
        // Before the link is up a command fails at once, with its byte 3 as the error code;
        // nothing is queued.
        if (!linked || gatt == null) {
            report(cb -> cb.onError(ByteUtils.unsignedByte(packet[3]), PacketUtils.getDefaultSendError(this)));
            return;
        }
        writer.setValue(packet);
        // writeCharacteristic returns false when the stack cannot start the write, for instance
        // while an earlier GATT operation is still pending.
        if (!gatt.writeCharacteristic(writer)) {
            report(cb -> cb.onError(ByteUtils.unsignedByte(packet[3]), PacketUtils.getDefaultSendError(this)));
        }
    }

    private void onReply(byte[] reply) {
        AppLog.logDebug(TAG, "reply " + (reply == null ? null : ByteUtils.bytesToHex(reply)));
        // A packet that fails the framing check is reported with code 0, since it has no command
        // byte that can be relied on.
        if (!PacketUtils.isValidPacket(reply)) {
            report(cb -> cb.onError(0, PacketUtils.getDefaultError(this)));
            return;
        }
        byte command = PacketUtils.getCommand(reply);
        byte[] payload = PacketUtils.getPayload(reply);
        // Limit -1 keeps trailing empty fields: "7,K9,AA:BB," splits into four fields and still
        // reaches onLockDetails, while the default split would give three.
        String[] fields = new String(payload, StandardCharsets.US_ASCII).split(",", -1);
        // Checked first: a first payload byte of 0x80 or more is negative in Java and marks an
        // error, whatever the command.
        if (payload.length > 0 && payload[0] < 0) {
            report(cb -> cb.onError(command, PacketUtils.getErrorMessage(command, payload)));
        } else if (PacketUtils.isTypeG(reply) && fields.length == 8) {
            report(cb -> cb.onRecord(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7]));
        } else if (command == 'S' && fields.length == 4) {
            report(cb -> cb.onLockDetails(fields[0], fields[1], fields[2], fields[3]));
        } else {
            // Everything else, such as 'B', 'F' or 'P', reaches clients as its bare command byte.
            report(cb -> cb.onReply(command));
        }
    }

    private void report(Report report) {
        for (IBleServiceCallback callback : callbacks) {
            try {
                report.to(callback);
            } catch (RemoteException e) {
                callbacks.remove(callback);
            }
        }
    }
}
