/*
 * Receives the API result of a vehicles request and fans it out to the client callback. On success
 * the result is cast to a Pair read by two runnables: one for onGetVehicles, then one for
 * onGetFreeVehicles. Both runnables are posted through access$700 in that order and share the same
 * pair. Errors go to access$900 on the service with the callback, status and code.
 */
package com.callebex.sdk.service;

import android.util.Pair;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class GetVehiclesTask implements ApiCallback {

    private CalleBexService2 service;

    final GetVehiclesCallback callback;

    GetVehiclesTask(CalleBexService2 service, GetVehiclesCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    final public void onSuccess(Object object) {
        Pair response = (Pair)object;

        // When there is no callback nothing is posted, so the success result is dropped.
        if (callback != null) {
            CalleBexService2.access$700(service).post(new GetVehiclesRunnable(this, response));
            CalleBexService2.access$700(service).post(new FreeVehiclesRunnable(this, response));
        }
    }

    @Override
    final public void onError(HttpStatus status, ApiCode apiCode) {
        CalleBexService2.access$900(service, callback, status, apiCode);
    }

}
