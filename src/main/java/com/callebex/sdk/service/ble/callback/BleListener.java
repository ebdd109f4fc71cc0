package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

/**
 * Receives the Bluetooth state changes and the actions the vehicle reports.
 */
public interface BleListener {
    void onBluetoothStateChanged(BluetoothState oldState, BluetoothState newState);

    void onActionPerformed(OtaOperation operation, OtaState state);
}
