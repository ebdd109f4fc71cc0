/*
 * Main-thread step of SyncVehicleDataTask, used when no NEW synthesis is waiting: it reports a
 * finished sync to the task's callback.
 */
package com.callebex.sdk.service;

/**
 * @see Runnable
 */
final class SyncVehicleDataPost implements Runnable {

    private SyncVehicleDataTask owner;

    SyncVehicleDataPost(final SyncVehicleDataTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.callback.onVehicleDataSync();
    }
}
