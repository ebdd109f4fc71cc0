/*
 * Retry task that reruns the full unlockDoors call with the engine flag and callback of the unlock
 * listener behind its owner, not only the engine-disable step.
 */
package com.callebex.sdk.service;

public final class EngineDisableRetryTask extends CalleBexService2.Task {
    public EngineDisableCallback owner;

    public EngineDisableRetryTask(EngineDisableCallback parent) {
        owner = parent;
    }

    @Override
    public final void execute() {
        owner.parent.service.unlockDoors(owner.parent.engineFlag, owner.parent.callback);
    }
}
