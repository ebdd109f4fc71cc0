package com.callebex.sdk.service;

import android.util.Pair;

import com.callebex.sdk.api.dto.Vehicle2;

import java.util.List;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * REST callback for get vehicle list. Posts the vehicles and the free vehicles
 * to the callback
 */
public final class GetVehiclesApiCallback implements ApiCallback<Pair<List<Vehicle2>, List<Long>>> {
    public CalleBexService2 service;
    public final GetVehiclesCallback callback;

    public GetVehiclesApiCallback(CalleBexService2 ps, GetVehiclesCallback o) {
        service = ps;
        callback = o;
    }
    @Override
    public void onSuccess(Pair<List<Vehicle2>, List<Long>> data) {
        // With a null callback the result is dropped. Both posts use one handler, so onGetVehicles
        // runs before onGetFreeVehicles.
        if (callback != null) {
            // post all vehicles first
            service.mainThread.post(
                    new GetVehiclesResultPost(this, data)
            );
            // then the free vehicles
            service.mainThread.post(
                    new GetFreeVehiclesResultPost(this, data)
            );
        }
    }

    /**
     * Errors are forwarded even when the callback is null; notifyApiError receives it as is.
     */
    @Override
    public void onError(HttpStatus status, ApiCode errorCode) {
        // forward error to callback
        service.dispatchApiFailure(callback, status, errorCode);
    }
}
