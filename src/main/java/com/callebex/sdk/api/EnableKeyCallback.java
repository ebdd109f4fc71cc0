/*
 * Routes the answer to KeyManager.enableKey. A key parsed from the answer is posted to the
 * caller's callback on the main thread. An error goes to KeyManager.reportError with an
 * EnableKeyRetry holding this object, so the same payload can be sent again.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.response.ErrorKeyResponse;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.EntityCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Handles the answer to enableKey. Keeps the payload so EnableKeyRetry can send the same request
 * again.
 */
public final class EnableKeyCallback extends EntityCallback<GenericResponse<ErrorKeyResponse>> {
    public final KeyManager outer;
    public final ApiCallback<KeyAccess> callback;
    public final OtaKeyPayload payload;

    public EnableKeyCallback(KeyManager outer,
                             ApiCallback<KeyAccess> callback,
                             OtaKeyPayload payload) {
        this.outer = outer;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        // The retry is used only when the code is ERROR_INVALID_AUTH_TIME_DELAY; any other error
        // reaches the caller's onError.
        KeyManager.reportError(outer, callback, statusCode, code, new EnableKeyRetry(this));
    }

    @Override
    public void onEntity(KeyAccess key) {
        KeyManager.notifySuccess(outer, callback, key);
    }
}
