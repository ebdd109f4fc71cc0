/*
 * Delivers a GetVehiclesTask response to onGetVehicles, converting the vehicle list in pair.first
 * with OtaDataConverter and leaving pair.second unused.
 */
package com.callebex.sdk.service;

import android.util.Pair;

import com.callebex.sdk.core.convert.OtaDataConverter;

import java.util.List;

final class GetVehiclesRunnable implements Runnable {

    private GetVehiclesTask owner;

    private Pair pair;

    GetVehiclesRunnable(GetVehiclesTask owner, Pair pair) {
        this.owner = owner;
        this.pair = pair;
    }

    @Override
    final public void run() {
        owner.callback.onGetVehicles(OtaDataConverter.toOtaVehicleList((List) pair.first));
    }

}
