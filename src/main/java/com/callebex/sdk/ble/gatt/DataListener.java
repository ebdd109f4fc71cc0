/*
 * Callback that hands each received raw byte payload to its implementer.
 */
package com.callebex.sdk.ble.gatt;

public interface DataListener
{
    void onDataReceived(final byte[] data);
}
