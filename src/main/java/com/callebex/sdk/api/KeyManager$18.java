/*
 * Completion handler for an authenticate request. On success the returned string is stored as the
 * settings UUID and the settings are marked registered, and only then is KeyManager.notifySuccess
 * called, with a null result. An error goes to KeyManager.reportError with a Retry built from the
 * session body and callback kept here.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.request.OtaSessionBody;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.KeyCredentialsResponse;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.api.callback.StringCallback;

final class KeyManager$18 extends StringCallback<GenericResponse<KeyCredentialsResponse>>  {

    @Override
    public final void onString(String s)  {
        // The string itself is not passed to the callback; it is kept only in the settings, and
        // the UUID is written before the registered flag is set.
        outer.getSettings().setUuid(s);
        outer.getSettings().setRegistered(true);
        KeyManager.notifySuccess(outer, callback, null);
    }

    @Override
    public final void onError(HttpStatus status, ApiCode code)  {
        // On error the settings stay unchanged. The Retry resends authenticate with the same
        // body.
        KeyManager.reportError(outer, callback, status, code, new KeyManager$18$5(this));
    }

    KeyManager$18(KeyManager keymanager, ApiCallback apicallback, OtaSessionBody otasessionbody)  {
        super();
        this.outer = keymanager;
        callback = apicallback;
        payload = otasessionbody;
    }

    final KeyManager outer;
    final ApiCallback callback;
    final OtaSessionBody payload;
}
