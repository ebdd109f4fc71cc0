/*
 * Runnable that, when run, asks the RSSI scheduler of the owner's manager to schedule a retry with
 * the stored attempt number and the manager's scanner.
 */
package com.callebex.sdk.ble;

public final class DelayedOperation implements Runnable {
    public ConnectionOwner owner;
    public int attempt;

    public DelayedOperation(ConnectionOwner owner, int i) {
        this.owner = owner;
        this.attempt = i;
    }

    @Override
    public final void run() {
        BleManager.getRssiScheduler(this.owner.manager).scheduleRetry(this.attempt, BleManager.getScanner(this.owner.manager));
    }
}
