/*
 * Retry task that reruns unlockDoors with the engine flag and callback held by its owning unlock
 * listener.
 */
package com.callebex.sdk.service;

public final class UnlockDoorsEngineRetryTask extends CalleBexService2.Task {
    public UnlockDoorsEngineListener owner;

    public UnlockDoorsEngineRetryTask(UnlockDoorsEngineListener parent) {
        owner = parent;
    }

    @Override
    public final void execute() {
        owner.service.unlockDoors(owner.engineFlag, owner.callback);
    }
}
