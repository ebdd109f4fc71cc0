/*
 * Main-thread runnable, posted before the free-vehicle one, that converts pair.first and passes it
 * to onGetVehicles; pair.second is not read.
 */
package com.callebex.sdk.service;

import android.util.Pair;

import com.callebex.sdk.core.convert.OtaDataConverter;

import java.util.List;

public final class GetVehiclesResultPost implements Runnable {
    public GetVehiclesApiCallback owner;
    public Pair pair;

    public GetVehiclesResultPost(GetVehiclesApiCallback parent, Pair data) {
        owner = parent;
        pair = data;
    }

    @Override
    public void run() {
        owner.callback.onGetVehicles(OtaDataConverter.toOtaVehicleList((List) pair.first));
    }
}
