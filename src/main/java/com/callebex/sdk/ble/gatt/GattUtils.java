/*
 * Static helpers for GATT clients: a readable label for common connection status codes, and a
 * reflective call to the client's refresh method that drops its cached services.
 */
package com.callebex.sdk.ble.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Build;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class GattUtils
{
	public static String describeStatus(int status) {
        // Codes outside the table fall back to "Status: " followed by the number, so 5 gives
        // "Status: 5".
        switch (status) {
            case 22:
                return "GATT_CONN_TERMINATE_LOCAL_HOST";
            case 19:
                return "GATT_CONN_TERMINATE_PEER_USER";
            case 8:
                return "GATT_CONN_TIMEOUT";
            case 62:
                return "GATT_CONN_FAIL_ESTABLISH";
            case 133:
                return "GATT_ERROR";
            case 129:
                return "GATT_INTERNAL_ERROR";
        }
        return "Status: " + String.valueOf(status);
    }

    public static boolean refreshCache(BluetoothGatt bluetoothGatt) {
        try {
            // refresh is reached by reflection because it is not part of the public BluetoothGatt
            // API. Any failure, including a missing method or a non-Boolean result, returns false.
            Method method = bluetoothGatt.getClass().getMethod("refresh");
            if (method != null) {
                Object[] args = new Object[]{};
                boolean refreshed = ((Boolean) method.invoke(bluetoothGatt, args)).booleanValue();
                args = new Object[]{refreshed};
                return refreshed;
            }
            return false;
        } catch (Exception e) {
            new StringBuilder("An exception occurred while refreshing device: ").append(e.toString()).toString();
            return false;
        }
    }
}
