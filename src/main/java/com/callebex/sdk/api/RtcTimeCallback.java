/*
 * Routes the answer to KeyManager.fetchRtcTime: the returned string is posted unchanged to the
 * caller on the main thread, and an error goes to KeyManager.reportError with an RtcTimeRetry.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.TimeResponse;
import com.callebex.sdk.api.callback.TimeCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

public final class RtcTimeCallback extends TimeCallback<GenericResponse<TimeResponse>> {
    public final KeyManager outer;
    public final ApiCallback<String> callback;
    /**
     * timestamp and data are kept so that the retry sends identical arguments to fetchRtcTime.
     */
    public final Long timestamp;
    public final String data;

    public RtcTimeCallback(KeyManager outer, ApiCallback<String> callback,
                           Long timestamp, String data) {
        this.outer = outer;
        this.callback = callback;
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        KeyManager.reportError(outer, callback, statusCode, code, new RtcTimeRetry(this));
    }

    @Override
    public void onTime(String body) {
        // The body string is passed through as it is.
        KeyManager.notifySuccess(outer, callback, body);
    }
}
