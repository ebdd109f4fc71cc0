package com.callebex.sdk.ble.gatt;

/**
 * Receives only the new MTU size, with no status value.
 */
public interface MtuListener
{
    /**
     * When the mtu size changed
     * @param newMtuSize the new mtu size
     */
    void onMtuChanged(final int newMtuSize);
}
