package com.callebex.sdk.ble.listener;

import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

/**
 * Does not extend ErrorListener. It delivers events and Bluetooth state transitions with both the
 * old and new states.
 */
public interface EventListener
{
    /**
     * Return an event
     * @param event event value
     */
    void onEvent(final EventValue event);

    /**
     * On bluetooth connection status changed
     * @param oldState the previous connection state
     * @param newState the new connection state
     */
    void onBluetoothStateChanged(final BluetoothState oldState, final BluetoothState newState);
}
