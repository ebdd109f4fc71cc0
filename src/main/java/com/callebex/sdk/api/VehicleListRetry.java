/*
 * Calls fetchVehicles again with its callback's page payload and callback, rereading page number
 * and size.
 */
package com.callebex.sdk.api;

public final class VehicleListRetry implements KeyManager.Retry {
    public VehicleListCallback outer;

    public VehicleListRetry(VehicleListCallback outer) {
        this.outer = outer;
    }

    @Override
    public void retry() {
        outer.outer.fetchVehicles(outer.page, outer.callback);
    }
}
