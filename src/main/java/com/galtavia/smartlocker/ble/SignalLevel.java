package com.galtavia.smartlocker.ble;

/**
 * Scan mode of BleScanner: HIGH scans with low latency, LOW saves power.
 */
public enum SignalLevel {
    LOW,
    HIGH
}
