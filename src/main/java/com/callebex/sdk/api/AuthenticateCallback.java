/*
 * Turns the string answer to KeyManager.authenticate into config state and a result. On success
 * the string is stored as the config label, the default flag is set and a success with null data
 * is posted. On failure the error goes to KeyManager.reportError with an AuthenticateRetry that
 * resends the kept session.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.KeyCredentialsResponse;
import com.callebex.sdk.api.request.OtaSessionBody;
import com.callebex.sdk.api.callback.StringCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Handles the answer to authenticate and keeps the session so AuthenticateRetry can send it
 * again.
 */
public final class AuthenticateCallback extends StringCallback<GenericResponse<KeyCredentialsResponse>> {
    public final KeyManager outer;
    public final OtaSessionBody session;
    public final ApiCallback<Void> callback;

    public AuthenticateCallback(KeyManager outer, ApiCallback<Void> callback,
                                OtaSessionBody session) {
        this.outer = outer;
        this.callback = callback;
        this.session = session;
    }

    @Override
    public void onString(String s) {
        // store the received credentials and mark the session as authenticated
        outer.getConfig().setLabel(s);
        // Both config writes happen before the success is posted, so the caller's onSuccess on the
        // main thread already sees them.
        outer.getConfig().setDefaultFlag(true);

        KeyManager.notifySuccess(outer, callback, null);
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        KeyManager.reportError(outer, callback, statusCode, code, new AuthenticateRetry(this));
    }
}
