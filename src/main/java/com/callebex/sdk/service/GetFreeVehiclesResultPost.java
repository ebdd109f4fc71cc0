/*
 * Main-thread runnable that gives onGetFreeVehicles the converted vehicle list from pair.first and
 * the Long list in pair.second unchanged.
 */
package com.callebex.sdk.service;

import android.util.Pair;

import com.callebex.sdk.core.convert.OtaDataConverter;

import java.util.List;

public final class GetFreeVehiclesResultPost implements Runnable {
    public GetVehiclesApiCallback owner;
    public Pair pair;

    public GetFreeVehiclesResultPost(GetVehiclesApiCallback parent, Pair data) {
        owner = parent;
        pair = data;
    }

    @Override
    public void run() {
        // The raw Pair forces these casts; callback is not null-checked because the poster only
        // posts when it is set.
        owner.callback.onGetFreeVehicles(
                OtaDataConverter.toOtaVehicleList((List) pair.first),
                (List) pair.second);
    }
}
