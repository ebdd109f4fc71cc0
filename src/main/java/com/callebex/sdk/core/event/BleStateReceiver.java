/*
 * Only the final STATE_OFF value reaches the listener, which is fixed at construction;
 * STATE_TURNING_OFF, STATE_ON and every other state are ignored.
 */
package com.callebex.sdk.core.event;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for {@link BluetoothAdapter#ACTION_STATE_CHANGED}: tells the listener when Bluetooth
 * is switched off.
 */
public class BleStateReceiver extends BroadcastReceiver {
    private final BluetoothOffListener listener;

    public BleStateReceiver(BluetoothOffListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action check skips unrelated broadcasts, and a missing state extra falls back to
        // ERROR, which never equals STATE_OFF.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
            listener.onBluetoothOff();
        }
    }
}
