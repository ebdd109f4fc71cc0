/*
 * Reads the stored vehicle data history for one key through the service on the thread that runs
 * this task. If a loader was given, VehicleDataHistoryPost delivers the list to it on the main
 * thread.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.object.response.OtaKey;

import java.util.List;

/**
 * @see Runnable
 */
final class GetVehicleDataHistoryTask implements Runnable {

    final DataLoader loader;

    private OtaKey key;

    private CalleBexService2 service;

    GetVehicleDataHistoryTask(final CalleBexService2 service, final OtaKey key, final DataLoader loader) {
        this.service = service;
        this.key = key;
        this.loader = loader;
    }

    @Override
    public final void run() {
        final List history = service.getVehicleDataHistory(key);

        // The history is still read when the loader is null; only the delivery is skipped.
        if (loader != null) {
            service.mainThread.post(new VehicleDataHistoryPost(this, history));
        }
    }
}
