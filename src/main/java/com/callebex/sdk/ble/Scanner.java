package com.callebex.sdk.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Scans for the vehicle box by its Bluetooth name and reports to a {@link ScanCallback}.
 */
interface Scanner {

    boolean startScan(String name, boolean limitedTime);

    boolean stopScan();

    interface ScanCallback {

        void onDeviceFound(BluetoothDevice device, int rssi, int txPower, float firmwareVersion);

        void onDeviceNotFound();

        void onScanStopped();

        void onScanFailed(int errorCode);
    }
}
