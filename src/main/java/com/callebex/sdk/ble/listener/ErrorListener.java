package com.callebex.sdk.ble.listener;

import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Base for these listeners, which each add their own success callbacks.
 */
public interface ErrorListener
{
    /**
     * Error status with listener
     *
     * @param error error status
     */
    void onError(final BleError error);
}
