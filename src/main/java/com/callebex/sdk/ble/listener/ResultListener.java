package com.callebex.sdk.ble.listener;

/**
 * Reports one integer value together with an error code.
 */
public interface ResultListener extends ErrorListener
{
    /**
     * Get a result with error code and code value
     * @param errorCode the error code
     * @param value the value
     */
    void onResult(final int errorCode, final int value);
}
