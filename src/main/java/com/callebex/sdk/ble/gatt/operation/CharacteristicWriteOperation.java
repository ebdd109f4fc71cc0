/*
 * Writes a fixed byte array to one characteristic. execute puts the bytes on the characteristic
 * and starts the write, and notifyComplete later reports completion to the ConnectListener as
 * onConnected. The array is kept by reference from construction until execute runs.
 */
package com.callebex.sdk.ble.gatt.operation;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.util.Log;

import com.callebex.sdk.ble.gatt.ConnectListener;
import com.callebex.sdk.core.tool.OtaLogger;

import java.util.UUID;

public final class CharacteristicWriteOperation extends GattOperation
{
    public final UUID service;
    public final UUID characteristic;
    public final byte[] value;
    public final ConnectListener callback;

    public CharacteristicWriteOperation(final BluetoothDevice device, final UUID service, final UUID characteristic,
                                        final byte[] value, final ConnectListener callback)
    {
        super(device);

        this.callback = callback;
        this.service = service;
        this.characteristic = characteristic;
        this.value = value;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public final void execute(final BluetoothGatt gattService)
    {
        OtaLogger.log(Log.DEBUG, "GattCharacteristicWriteOperation", "writing to " + (this.characteristic == null ? "NULL" : this.characteristic.toString()));

        // With no connection or no matching service, the write is dropped after a log entry, and
        // the listener hears nothing.
        if (null == gattService || null == gattService.getService(this.service))
        {
            OtaLogger.log(Log.ERROR, "GattCharacteristicWriteOperation", "Cannot write characteristic now!");
            return;
        }

        BluetoothGattCharacteristic btgc = gattService.getService(this.service).getCharacteristic(this.characteristic);
        // setValue stores the bytes on the characteristic object itself, so it must come right
        // before writeCharacteristic, which sends whatever value that object holds at that moment.
        btgc.setValue(this.value);
        gattService.writeCharacteristic(btgc);
    }

    /**
     * This class never calls notifyComplete itself, so the code that handles the write result has
     * to call it.
     */
    public final void notifyComplete()
    {
        this.callback.onConnected();
    }
}
