/*
 * SyncVehicleDataRunnable posts this when no NEW synthesis exists, to tell the parent's callback
 * onVehicleDataSync; the parent posts it only with a non-null callback.
 */
package com.callebex.sdk.service;

public final class NotifyVehicleDataSyncRunnable implements Runnable {

    /**
     * Parent holding the callback for the user.
     */
    public SyncVehicleDataRunnable parent;

    public NotifyVehicleDataSyncRunnable(SyncVehicleDataRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.callback.onVehicleDataSync();
    }
}
