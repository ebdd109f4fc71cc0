/*
 * Routes the answer to KeyManager.fetchVehicles. The vehicle list and the list of Long values that
 * comes with it are posted together as one Pair, and an error goes to KeyManager.reportError with
 * a VehicleListRetry.
 */
package com.callebex.sdk.api;

import android.util.Pair;

import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.VehicleListResponse;
import com.callebex.sdk.api.request.PagePayload;
import com.callebex.sdk.api.dto.Vehicle2;
import com.callebex.sdk.api.callback.ListCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.util.List;

public final class VehicleListCallback extends ListCallback<GenericResponse<VehicleListResponse>> {
    public final KeyManager outer;
    public final PagePayload page;
    public final ApiCallback<Pair<List<Vehicle2>, List<Long>>> callback;

    public VehicleListCallback(KeyManager outer,
                               ApiCallback<Pair<List<Vehicle2>, List<Long>>> callback,
                               PagePayload page) {
        this.outer = outer;
        this.callback = callback;
        this.page = page;
    }

    @Override
    public void onList(List<Vehicle2> list, List<Long> totalVehicleNumber) {
        // first holds the vehicles and second the totalVehicleNumber list, matching the Pair type
        // that the caller's callback expects.
        KeyManager.notifySuccess(outer, callback, new Pair<>(list, totalVehicleNumber));
    }

    @Override
    public void onError(HttpStatus statusCode, ApiCode code) {
        // The retry resends the same page only on ERROR_INVALID_AUTH_TIME_DELAY.
        KeyManager.reportError(outer, callback, statusCode, code, new VehicleListRetry(this));
    }
}
