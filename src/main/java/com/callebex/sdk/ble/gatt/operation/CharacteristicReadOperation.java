/*
 * Reads one characteristic in two separate calls: execute asks the open connection for the value,
 * and onCharacteristicRead later hands the raw bytes to the DataListener. Something outside this
 * class must call onCharacteristicRead once the platform reports the read, because execute returns
 * before any data arrives.
 */
package com.callebex.sdk.ble.gatt.operation;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.util.Log;

import com.callebex.sdk.ble.gatt.DataListener;
import com.callebex.sdk.core.tool.OtaLogger;

import java.util.UUID;

public final class CharacteristicReadOperation extends GattOperation
{
    public final UUID service;
    public final UUID characteristic;
    public final DataListener callback;

    public CharacteristicReadOperation(final BluetoothDevice device, final UUID service, final UUID characteristic,
                                       final DataListener callback)
    {
        super(device);

        this.service = service;
        this.characteristic = characteristic;
        this.callback = callback;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public final void execute(final BluetoothGatt gattService)
    {
        OtaLogger.log(Log.DEBUG, "GattCharacteristicReadOperation", "reading from " + (this.characteristic == null ? "NULL" : this.characteristic.toString()));

        // If there is no connection or it lacks the service, the read is skipped with only a log
        // entry, so the listener is never called for this operation.
        if (null == gattService || null == gattService.getService(this.service))
        {
            OtaLogger.log(Log.ERROR, "GattCharacteristicReadOperation", "Cannot read characteristic now!");
            return;
        }

        // readCharacteristic only starts the request and returns at once, and the value is
        // delivered later through the platform callback.
        gattService.readCharacteristic(gattService.getService(this.service).getCharacteristic(this.characteristic));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void onCharacteristicRead(final BluetoothGattCharacteristic gattCharacteristic)
    {
        this.callback.onDataReceived(gattCharacteristic.getValue());
    }
}
