/*
 * Completion handler for a fetchVehicles request. Success delivers a vehicle list and a list of
 * ids; the two are joined into one android.util.Pair, because KeyManager.notifySuccess takes a
 * single result value. An error goes to KeyManager.reportError with a KeyManager$9$2, which
 * repeats the request with the same page payload.
 */
package com.callebex.sdk.api;

import android.util.Pair;

import com.callebex.sdk.api.model.dto.Vehicle;
import com.callebex.sdk.api.callback.ListCallback;
import com.callebex.sdk.api.request.PagePayload;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.VehicleListResponse;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.util.List;

final class KeyManager$9 extends ListCallback<GenericResponse<VehicleListResponse>>  {

    @Override
    public final void onList(List<Vehicle> list, List<Long> ids)  {
        // The pair's first element is the vehicle list and its second the ids, so the receiver
        // must read them in that order.
        KeyManager.notifySuccess(outer, callback, new Pair(list, ids));
    }

    @Override
    public final void onError(HttpStatus status, ApiCode code)  {
        KeyManager.reportError(outer, callback, status, code, new KeyManager$9$2(this));
    }

    KeyManager$9(KeyManager keymanager, ApiCallback apicallback, PagePayload pagepayload)  {
        super();
        outer = keymanager;
        callback = apicallback;
        payload = pagepayload;
    }

    final KeyManager outer;
    final ApiCallback callback;
    final PagePayload payload;
}
