/*
 * Routes the answer to KeyManager.fetchKey: a key record is posted to the caller on the main
 * thread, and an error goes to KeyManager.reportError with a FetchKeyRetry.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.SingleKeyResponse;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.RecordCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

public final class FetchKeyCallback extends RecordCallback<GenericResponse<SingleKeyResponse>> {
    public final KeyManager outer;
    /**
     * The whole payload is kept, not just the two identifiers that fetchKey sends, because the
     * retry calls fetchKey again with it.
     */
    public final OtaKeyPayload payload;
    public final ApiCallback<KeyAccess> callback;

    public FetchKeyCallback(KeyManager outer,
                            ApiCallback<KeyAccess> callback,
                            OtaKeyPayload payload) {
        this.outer = outer;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        // The request is resent only for ERROR_INVALID_AUTH_TIME_DELAY.
        KeyManager.reportError(outer, callback, statusCode, code, new FetchKeyRetry(this));
    }

    @Override
    public void onRecord(KeyAccess record) {
        KeyManager.notifySuccess(outer, callback, record);
    }
}
