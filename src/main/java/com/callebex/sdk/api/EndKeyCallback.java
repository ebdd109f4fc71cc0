/*
 * Routes the answer to KeyManager.endKey back to the caller: success posts the parsed key on the
 * main thread, and failure passes the status and code to KeyManager.reportError with an
 * EndKeyRetry.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.KeyContainerResponse;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.ModelCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Handles the answer to endKey. Keeps the manager, the caller's callback and the payload so
 * EndKeyRetry can send the same revoke again.
 */
public final class EndKeyCallback extends ModelCallback<GenericResponse<KeyContainerResponse>> {
    public final KeyManager outer;
    public final ApiCallback<KeyAccess> callback;
    public final OtaKeyPayload payload;

    public EndKeyCallback(KeyManager outer,
                          ApiCallback<KeyAccess> callback,
                          OtaKeyPayload payload) {
        this.outer = outer;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        // On ERROR_INVALID_AUTH_TIME_DELAY the retry calls endKey again with the same payload and
        // callback, and the caller sees only the later outcome; other errors are posted to
        // onError.
        KeyManager.reportError(outer, callback, statusCode, code, new EndKeyRetry(this));
    }

    @Override
    public void onModel(KeyAccess key) {
        KeyManager.notifySuccess(outer, callback, key);
    }
}
