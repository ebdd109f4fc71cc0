package com.callebex.sdk.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives the whole characteristic, and the value is read from it.
 */
public interface CharacteristicListener
{
    /**
     * Get a characteristic value when it has been updated
     * @param characteristic the value received
     */
    void onCharacteristicChanged(final BluetoothGattCharacteristic characteristic);
}
