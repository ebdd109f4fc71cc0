package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * REST callback for create key. Create a new Key in a background thread
 * and inform the callback
 */
public final class CreateKeyApiCallback implements ApiCallback<KeyAccess> {
    /**
     * CreateKeyTask reaches the executor, main thread handler and error forwarding through this
     * field.
     */
    public final CalleBexService2 service;
    public final CreateKeyCallback callback;

    public CreateKeyApiCallback(CalleBexService2 ps, CreateKeyCallback o) {
        service = ps;
        callback = o;
    }

    /**
     * The key is written on the executor, never on the thread that delivers the REST result.
     */
    @Override
    public void onSuccess(KeyAccess ucr) {
        // create the key and inform the callback (in background thread)
        service.databaseExecutor.execute(new CreateKeyTask(
                this, ucr));
    }

    /**
     * Errors create nothing; they go straight to the client callback through the service.
     */
    @Override
    public void onError(HttpStatus status, ApiCode errorCode) {
        // forward error to callback
        service.dispatchApiFailure(callback, status, errorCode);
    }
}
