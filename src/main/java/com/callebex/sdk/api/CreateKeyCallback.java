/*
 * Routes the answer to KeyManager.createKey back to the caller. A parsed key is posted as a
 * success, and an error is handed to KeyManager.reportError with a CreateKeyRetry that can call
 * createKey again with the kept payload and callback.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.InformationKeyResponse;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.ObjectCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Handles the answer to createKey. Keeps the payload so CreateKeyRetry can send the same create
 * again.
 */
public final class CreateKeyCallback extends ObjectCallback<GenericResponse<InformationKeyResponse>> {
    public final KeyManager outer;
    public final ApiCallback<KeyAccess> callback;
    public final OtaKeyPayload payload;

    public CreateKeyCallback(KeyManager outer,
                             ApiCallback<KeyAccess> callback,
                             OtaKeyPayload payload) {
        this.outer = outer;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        // A new retry is built for each error; KeyManager uses it only for
        // ERROR_INVALID_AUTH_TIME_DELAY, and for any other code the caller's onError is posted.
        KeyManager.reportError(outer, callback, statusCode, code, new CreateKeyRetry(this));
    }

    @Override
    public void onObject(KeyAccess key) {
        KeyManager.notifySuccess(outer, callback, key);
    }
}
