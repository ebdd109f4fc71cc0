/*
 * Base for the GATT steps: each subclass binds its target device at construction and implements
 * execute against an open BluetoothGatt, and setCallback attaches an OperationBundle.
 */
package com.callebex.sdk.ble.gatt.operation;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;

import com.callebex.sdk.ble.gatt.OperationBundle;

public abstract class GattOperation
{
    public GattOperation(final BluetoothDevice device)
    {
        this.device = device;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public abstract void execute(final BluetoothGatt gattService);

    public final BluetoothDevice getDevice()
    {
        return this.device;
    }

    public final void setCallback(final OperationBundle callback)
    {
        this.callback = callback;
    }

    public BluetoothDevice device;
    /**
     * Each subclass here declares its own field named callback, which hides this one, so the
     * bundle is reached only through a GattOperation reference.
     */
    public OperationBundle callback;
}
