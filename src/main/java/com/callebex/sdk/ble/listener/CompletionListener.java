/*
 * Callback reporting either completion or, through inherited onError, a BleError.
 */
package com.callebex.sdk.ble.listener;

public interface CompletionListener extends ErrorListener
{
    void onCompleted();
}
