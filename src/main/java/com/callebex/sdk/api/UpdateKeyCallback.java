/*
 * Routes the answer to KeyManager.updateKey: the parsed key is posted to the caller on the main
 * thread, and an error goes to KeyManager.reportError with an UpdateKeyRetry.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.KeyHolderResponse;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.DeviceCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Handles the answer to updateKey. Keeps the payload so UpdateKeyRetry can send the same update
 * again.
 */
public final class UpdateKeyCallback extends DeviceCallback<GenericResponse<KeyHolderResponse>> {
    public final KeyManager outer;
    public final ApiCallback<KeyAccess> callback;
    /**
     * Kept so the retry can call updateKey again with the same payload.
     */
    public final OtaKeyPayload payload;

    public UpdateKeyCallback(KeyManager outer,
                             ApiCallback<KeyAccess> callback,
                             OtaKeyPayload payload) {
        this.outer = outer;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        // The retry runs only for ERROR_INVALID_AUTH_TIME_DELAY; every other error reaches the
        // caller's onError.
        KeyManager.reportError(outer, callback, statusCode, code, new UpdateKeyRetry(this));
    }

    @Override
    public void onDevice(KeyAccess key) {
        KeyManager.notifySuccess(outer, callback, key);
    }
}
