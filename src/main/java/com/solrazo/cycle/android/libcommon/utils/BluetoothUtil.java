package com.solrazo.cycle.android.libcommon.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * Static form of the Bluetooth helpers in GCBaseCheckPermissionsActivity, for screens that do not
 * extend it.
 */
public class BluetoothUtil {

    /**
     * False when the device has no adapter.
     */
    public static boolean isBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Asks an adapter that is off to turn on. enable() returns before the radio is on; the state
     * change arrives as BluetoothAdapter.ACTION_STATE_CHANGED.
     */
    public static void openBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }
}
