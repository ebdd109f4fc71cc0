/*
 * Wraps a disconnect from one device as a GATT operation whose execute asks the supplied
 * BluetoothGatt to drop its link.
 */
package com.callebex.sdk.ble.gatt.operation;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public final class GattDisconnectOperation extends GattOperation {

    public GattDisconnectOperation(BluetoothDevice device) {
        super(device);
    }

    @TargetApi(18)
    @Override
    public final void execute(BluetoothGatt gatt) {
        // Disconnect only starts the teardown asynchronously; it does not close the BluetoothGatt.
        gatt.disconnect();
    }
}
