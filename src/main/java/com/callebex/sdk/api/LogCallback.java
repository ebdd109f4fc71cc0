/*
 * Routes the answer to KeyManager.logActions: an empty success is posted to the caller as null
 * data, and an error goes to KeyManager.reportError with a LogRetry.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.request.ActionsBody;
import com.callebex.sdk.api.callback.EmptyCallback;
import com.callebex.sdk.ble.BleManager;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Handles the answer to logActions. The answer is empty, so success carries null data.
 */
public final class LogCallback extends EmptyCallback<GenericResponse<BleManager>> {
    public final KeyManager outer;
    /**
     * Kept only so LogRetry can pass the same actions body back to logActions.
     */
    public final ActionsBody actions;
    public final ApiCallback<Void> callback;

    public LogCallback(KeyManager outer,
                       ApiCallback<Void> callback,
                       ActionsBody actions) {
        this.outer = outer;
        this.callback = callback;
        this.actions = actions;
    }

    @Override
    public void onEmpty() {
        KeyManager.notifySuccess(outer, callback, null);
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        // The retry resends only on ERROR_INVALID_AUTH_TIME_DELAY; other errors are posted to
        // onError.
        KeyManager.reportError(outer, callback, statusCode, code, new LogRetry(this));
    }
}
