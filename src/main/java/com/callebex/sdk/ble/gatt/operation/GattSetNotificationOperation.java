/*
 * Turns on notifications for one characteristic in two steps. It first enables them locally on the
 * connection, then writes the enable value to the given descriptor of that characteristic. A
 * missing connection or service ends the step with only a log entry.
 */
package com.callebex.sdk.ble.gatt.operation;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;

import java.util.UUID;

public final class GattSetNotificationOperation extends GattOperation
{
    public final UUID service;
    public final UUID characteristic;
    public final UUID descriptor;

    public GattSetNotificationOperation(final BluetoothDevice device, final UUID service, final UUID characteristic,
                                        final UUID descriptor)
    {
        super(device);

        this.service = service;
        this.characteristic = characteristic;
        this.descriptor = descriptor;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public final void execute(final BluetoothGatt gattService)
    {
        if (null == gattService || null == gattService.getService(this.service))
        {
            OtaLogger.log(Log.ERROR, "GattSetNotificationOperation", "Cannot subscribe to notification now!");
            return;
        }

        BluetoothGattCharacteristic btgc = gattService.getService(this.service).getCharacteristic(this.characteristic);

        // This call only changes local delivery on the phone side, so the descriptor write below
        // is what asks the peripheral to start sending.
        gattService.setCharacteristicNotification(btgc, true);

        BluetoothGattDescriptor btgd = btgc.getDescriptor(this.descriptor);
        // ENABLE_NOTIFICATION_VALUE requests notifications rather than indications, which use
        // ENABLE_INDICATION_VALUE.
        btgd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // writeDescriptor is asynchronous, and the platform may reject another GATT request
        // started before this one completes.
        gattService.writeDescriptor(btgd);
    }
}
