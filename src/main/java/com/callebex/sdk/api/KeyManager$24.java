/*
 * Completion handler for a fetchRtcTime request. The time arrives as a string and is passed
 * unchanged to KeyManager.notifySuccess. An error goes to KeyManager.reportError with a
 * KeyManager$24$1, which repeats the request using the key id, token and callback kept here.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.callback.TimeCallback;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.TimeResponse;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class KeyManager$24 extends TimeCallback<GenericResponse<TimeResponse>>  {

    @Override
    public final void onTime(String s)  {
        KeyManager.notifySuccess(outer, callback, s);
    }

    @Override
    public final void onError(HttpStatus status, ApiCode code)  {
        KeyManager.reportError(outer, callback, status, code, new KeyManager$24$1(this));
    }

    /**
     * A retry needs both request arguments, so the key id and the token are stored alongside the
     * callback.
     */
    KeyManager$24(KeyManager keymanager, ApiCallback apicallback, Long id, String s)  {
        super();
        outer = keymanager;
        callback = apicallback;
        keyId = id;
        token = s;
    }

    final KeyManager outer;
    final ApiCallback callback;
    final Long keyId;
    final String token;
}
