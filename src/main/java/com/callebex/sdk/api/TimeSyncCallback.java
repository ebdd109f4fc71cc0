/*
 * Stores the server-minus-device clock difference in the shared AbstractApi.timeOffset, then tells
 * KeyManager's waiting listener to go on; an error is passed on with its status and code.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.callback.LongCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.util.Calendar;

public final class TimeSyncCallback extends LongCallback {
    public KeyManager outer;
    public KeyManager.TimeSyncListener callback;

    public TimeSyncCallback(final KeyManager outer, final KeyManager.TimeSyncListener callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void onLong(Long time) {
        // compare the server time to the device's
        Calendar now = Calendar.getInstance();
        // For example, server 1,000,005,000 and device 1,000,000,000 give 5,000, and a device
        // ahead of the server gives a negative value.
        AbstractApi.timeOffset = time - now.getTimeInMillis();

        // now time offset was calculated, we can resume our operation
        callback.onResult(true, null, null);
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        callback.onResult(false, statusCode, code);
    }
}
