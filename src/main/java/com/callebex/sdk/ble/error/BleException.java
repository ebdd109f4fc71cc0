/*
 * Checked exception that pairs a failure message with a BleError code, which callers read through
 * getError or the public field.
 */
package com.callebex.sdk.ble.error;

import com.callebex.sdk.service.ble.enumerator.BleError;

public final class BleException extends Exception
{
    public BleException(final BleError errorCode, final String msg)
    {
        super(msg);

        this.error = errorCode;
    }

    public final BleError getError()
    {
        return this.error;
    }

    /**
     * Field initializers run before the constructor body, so UNKNOWN is always overwritten by the
     * constructor argument, even when that argument is null.
     */
    public BleError error = BleError.UNKNOWN;
}
