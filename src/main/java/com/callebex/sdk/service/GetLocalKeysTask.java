/*
 * Reads the locally stored keys through the service on the thread that runs this task. If a loader
 * was given, LocalKeysPost delivers the list to it on the main thread.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.core.callback.DataLoader;

import java.util.List;

/**
 * @see Runnable
 */
final class GetLocalKeysTask implements Runnable {

    final DataLoader loader;

    private CalleBexService2 service;

    GetLocalKeysTask(final CalleBexService2 service, final DataLoader loader) {
        this.service = service;
        this.loader = loader;
    }

    @Override
    public final void run() {
        final List keys = service.getLocalKeys();

        // The read still happens when the loader is null; only the delivery is skipped.
        if (loader != null) {
            service.mainThread.post(new LocalKeysPost(this, keys));
        }
    }
}
