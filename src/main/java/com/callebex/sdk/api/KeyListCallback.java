/*
 * Routes the answer to KeyManager.getKeys: the parsed list of keys is posted to the caller on the
 * main thread, and an error goes to KeyManager.reportError with a KeyListRetry.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.KeyListResponse;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.ItemsCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.util.List;

/**
 * Handles the answer to getKeys. There are no request arguments, so only the callback is kept.
 */
public final class KeyListCallback extends ItemsCallback<GenericResponse<KeyListResponse>> {
    public final KeyManager outer;
    public final ApiCallback<List<KeyAccess>> callback;

    public KeyListCallback(KeyManager outer, ApiCallback<List<KeyAccess>> callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        // getKeys takes no arguments, so the retry needs only this object's manager and callback
        // to send the request again.
        KeyManager.reportError(outer, callback, statusCode, code, new KeyListRetry(this));
    }

    @Override
    public void onItems(List<KeyAccess> keys) {
        KeyManager.notifySuccess(outer, callback, keys);
    }
}
