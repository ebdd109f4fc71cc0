/*
 * Runnable that, when run, reports the stored BleError to the listener of its ErrorDispatcher,
 * passing -1 as the first argument of onError.
 */
package com.callebex.sdk.ble;

import com.callebex.sdk.service.ble.enumerator.BleError;

public final class ErrorNotifier implements Runnable {
    public ErrorDispatcher owner;
    public BleError error;

    public ErrorNotifier(ErrorDispatcher errorDispatcher, BleError bleError) {
        this.owner = errorDispatcher;
        this.error = bleError;
    }

    @Override
    public final void run() {
        this.owner.listener.onError(-1, this.error);
    }
}
