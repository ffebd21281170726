package com.solrazo.cycle.stub.lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galtavia.smartlocker.ble.BleService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in (test scope) for the BelvaRa Bluetooth bike lock, a device that is not rebuilt. It plays
 * the lock through Robolectric's Bluetooth shadows: once made it advertises "bike:&lt;lockNo&gt;" to
 * the phone's running LE scans, accepts BleService's GATT connection on BleService's UUIDs and answers each
 * packet written to it with a notification framed the way PacketUtils reads replies (see BleService).
 * It opens for an unlock command whose keys are the first 24 hex digits of
 * SHA-256(keySerial + ":" + lockNo), the key serial being the one it reports in its details; it then
 * keeps a "00" record for the rider, a "01" record when {@link #close()} shuts it, and deletes a
 * record on request. Its answers go out on the main looper, as a radio would deliver them later.
 */
public final class LockStandIn {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String BATTERY = "90", VOLTAGE = "4120";

    private final String lockNo, mac, keySerial;
    private final List<String[]> records = new ArrayList<>();
    private final Handler air = new Handler(Looper.getMainLooper());
    private BluetoothGatt link;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notifier;
    private boolean open;
    private String rider = "";
    private int serial;

    /** Powers the lock on; the phone's Bluetooth must be on. */
    public LockStandIn(String lockNo, String mac) {
        this.lockNo = lockNo;
        this.mac = mac;
        byte[] serialBytes = new byte[8];
        new SecureRandom().nextBytes(serialBytes);
        keySerial = hex(serialBytes, 0, 8);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        String name = "bike:" + lockNo;
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] advertised = new byte[name.length() + 2];
        advertised[0] = (byte) (name.length() + 1);
        advertised[1] = 0x09;
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, advertised, 2, name.length());
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertised), -60, SystemClock.elapsedRealtimeNanos());
        air.post(new Runnable() {
            @Override
            public void run() {
                // Every 100 ms while no phone is connected, heard by the scans running then.
                try {
                    for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                        if (link == null) scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                } catch (ConcurrentModificationException e) {
                    // a scan started or stopped meanwhile: heard next time
                }
                air.postDelayed(this, 100);
            }
        });
    }

    /** The rider shuts the lock by hand: it keeps a "01" record and tells a connected phone ('P'). */
    public void close() {
        if (!open) return;
        open = false;
        keep("01", System.currentTimeMillis() / 1000);
        answer('P', "");
    }

    public boolean isOpen() {
        return open;
    }

    public int recordCount() {
        return records.size();
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        phone = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(BleService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic writer = new BluetoothGattCharacteristic(BleService.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifier = new BluetoothGattCharacteristic(BleService.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifier.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writer);
        service.addCharacteristic(notifier);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifier);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                link = newState == BluetoothProfile.STATE_CONNECTED ? g : null;
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                phone.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                phone.onCharacteristicWrite(g, characteristic, status);
                receive(characteristic.getValue());
            }
        });
        air.post(() -> shadow.notifyConnection(mac));
    }

    private void receive(byte[] packet) {
        int length = packet[2] & 0xFF;
        byte checksum = packet[3];
        for (int i = 4; i < 4 + length; i++) checksum ^= packet[i];
        if (packet[0] != 'g' || packet[1] != 't' || packet.length != length + 5 || checksum != packet[packet.length - 1]) return;
        int command = packet[3] & 0xFF;
        String text = new String(packet, 4, length, StandardCharsets.US_ASCII);
        if (command == 0x81) {
            // A status query, or the phone's location (19 ASCII digits), which this lock does not keep.
            answer('S', lockNo + "," + keySerial + "," + mac + "," + BATTERY);
        } else if (command == 0x82 && length == 24) {
            unlock(packet);
        } else if (command == 0x86 && length > 0 && packet[4] == 1) {
            sendFirstRecord();
        } else if (command == 0x86 && length > 0 && packet[4] == 2) {
            String tradeNo = text.substring(1);
            records.removeIf(r -> r[1].equals(tradeNo));
            sendFirstRecord();
        }
    }

    /** Payload: api, account (6 bytes of hex digits), 0, server time in s (little-endian), keys (12 bytes). */
    private void unlock(byte[] packet) {
        String account = hex(packet, 5, 6).replaceFirst("^0+(?=.)", "");
        long time = (packet[12] & 0xFFL) | (packet[13] & 0xFFL) << 8 | (packet[14] & 0xFFL) << 16 | (packet[15] & 0xFFL) << 24;
        String keys = hex(packet, 16, 12);
        if (open) {
            answer('A', new byte[] {-1});
        } else if (!keys.equals(expectedKeys())) {
            answer('A', new byte[] {-3});
        } else {
            open = true;
            rider = account;
            keep("00", time);
            answer('B', "");
        }
    }

    private void keep(String transType, long timestamp) {
        serial++;
        String tradeNo = String.format(Locale.ROOT, "%08d", serial) + hex(lockNo.getBytes(StandardCharsets.US_ASCII), 0, lockNo.length());
        records.add(new String[] {rider, tradeNo, String.valueOf(timestamp), transType, keySerial, String.valueOf(serial), BATTERY, VOLTAGE});
    }

    private void sendFirstRecord() {
        if (records.isEmpty()) {
            answer('F', "");
        } else {
            answer('G', String.join(",", records.get(0)));
        }
    }

    private String expectedKeys() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((keySerial + ":" + lockNo).getBytes(StandardCharsets.UTF_8));
            return hex(digest, 0, 12);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(char command, String text) {
        answer(command, text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Frames a reply ('g' 't' length command payload checksum) and notifies it on the main looper. */
    private void answer(char command, byte[] payload) {
        byte[] packet = new byte[payload.length + 5];
        packet[0] = 'g';
        packet[1] = 't';
        packet[2] = (byte) payload.length;
        packet[3] = (byte) command;
        byte checksum = (byte) command;
        for (int i = 0; i < payload.length; i++) {
            packet[4 + i] = payload[i];
            checksum ^= payload[i];
        }
        packet[packet.length - 1] = checksum;
        air.post(() -> {
            if (link == null) return;
            notifier.setValue(packet);
            phone.onCharacteristicChanged(link, notifier, packet);
        });
    }

    private static String hex(byte[] bytes, int from, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + count; i++) sb.append(String.format("%02X", bytes[i]));
        return sb.toString();
    }
}
