/*
 * Delivers a GetVehiclesTask response to onGetFreeVehicles. The vehicle list in pair.first is
 * converted with OtaDataConverter.toOtaVehicleList, while the list in pair.second is passed as is.
 */
package com.callebex.sdk.service;

import android.util.Pair;

import com.callebex.sdk.core.convert.OtaDataConverter;

import java.util.List;

final class FreeVehiclesRunnable implements Runnable {

    private GetVehiclesTask owner;

    private Pair pair;

    FreeVehiclesRunnable(GetVehiclesTask owner, Pair pair) {
        this.owner = owner;
        this.pair = pair;
    }

    @Override
    final public void run() {
        owner.callback.onGetFreeVehicles(OtaDataConverter.toOtaVehicleList((List) pair.first), (List) pair.second);
    }

}
