/*
 * Main-thread step of GetVehicleDataHistoryTask: it passes the loaded history list to the owner's
 * loader. The task posts this only when that loader is non-null.
 */
package com.callebex.sdk.service;

import java.util.List;

/**
 * @see Runnable
 */
final class VehicleDataHistoryPost implements Runnable {

    private GetVehicleDataHistoryTask owner;

    private List history;

    VehicleDataHistoryPost(final GetVehicleDataHistoryTask owner, final List history) {
        this.owner = owner;
        this.history = history;
    }

    @Override
    public final void run() {
        owner.loader.onDataLoaded(history);
    }
}
