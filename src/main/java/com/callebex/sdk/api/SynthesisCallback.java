/*
 * Routes the answer to KeyManager.sendSynthesis. An answer without data is reported to the caller
 * as a success, and an error goes to KeyManager.reportError with a SynthesisRetry that resends the
 * kept update body.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.request.OtaKeyUpdateBody;
import com.callebex.sdk.api.callback.VoidCallback;
import com.callebex.sdk.nfc.NfcStorage;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Handles the answer to sendSynthesis. That answer has no body, so success is reported with null
 * data.
 */
public final class SynthesisCallback extends VoidCallback<GenericResponse<NfcStorage>> {
    public final KeyManager outer;
    public final ApiCallback<Void> callback;
    public final OtaKeyUpdateBody update;

    public SynthesisCallback(KeyManager outer, ApiCallback<Void> callback,
                             OtaKeyUpdateBody update) {
        this.outer = outer;
        this.callback = callback;
        this.update = update;
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        // Only ERROR_INVALID_AUTH_TIME_DELAY uses the retry; other errors reach the caller's
        // onError on the main thread.
        KeyManager.reportError(outer, callback, statusCode, code, new SynthesisRetry(this));
    }

    @Override
    public void onEmpty() {
        KeyManager.notifySuccess(outer, callback, null);
    }
}
