/*
 * Asks the remote device for its signal strength on execute, and once onRssiRead is called with
 * the reading, passes that integer on to the listener's onMtuChanged method.
 */
package com.callebex.sdk.ble.gatt.operation;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.util.Log;

import com.callebex.sdk.ble.gatt.MtuListener;
import com.callebex.sdk.core.tool.OtaLogger;

public final class GattReadRssiOperation extends GattOperation
{
    public final MtuListener callback;

    public GattReadRssiOperation(final BluetoothDevice device, final MtuListener callback)
    {
        super(device);

        this.callback = callback;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public final void execute(final BluetoothGatt gattService)
    {
        OtaLogger.log(Log.DEBUG, "GattReadRemoteRssiOperation", "Reading RSSI");
        // readRemoteRssi only starts the request, and the reading arrives later, which is why
        // delivery is the separate onRssiRead call.
        gattService.readRemoteRssi();
    }

    public final void onRssiRead(final int value)
    {
        // A null listener is allowed, and the reading is then dropped.
        if (null == this.callback)
        {
            return;
        }

        this.callback.onMtuChanged(value);
    }
}
