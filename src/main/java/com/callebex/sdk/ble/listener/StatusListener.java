/*
 * Receives integer state changes, and errors as an integer code plus BleError source.
 */
package com.callebex.sdk.ble.listener;

import com.callebex.sdk.service.ble.enumerator.BleError;

public interface StatusListener
{
    void onStateChanged(final int state);

    void onError(final int errorCode, final BleError source);
}
