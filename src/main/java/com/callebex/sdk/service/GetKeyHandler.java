/*
 * Receives the get-key API response. A failure goes straight to dispatchApiFailure. On success the
 * KeyAccess is wrapped in a GetKeyTask and run on the service's database executor, which saves the
 * key and reports it.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * @see ApiCallback
 */
final class GetKeyHandler implements ApiCallback {

    final GetKeyCallback callback;

    final CalleBexService2 service;

    GetKeyHandler(final CalleBexService2 service, final GetKeyCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onError(final HttpStatus status, final ApiCode code) {
        service.dispatchApiFailure(callback, status, code);
    }

    @Override
    public final void onSuccess(final Object obj) {
        // The success object must be a KeyAccess; any other type throws ClassCastException at this
        // cast.
        service.databaseExecutor.execute(new GetKeyTask(this, (KeyAccess) obj));
    }
}
