package com.callebex.sdk.service;

public final class UnlockDoorsRetryTask extends CalleBexService2.Task2 {
    public UnlockDoorsVehicleListener owner;

    public UnlockDoorsRetryTask(UnlockDoorsVehicleListener parent) {
        owner = parent;
    }

    @Override
    public final void execute2() {
        // Reruns unlockDoors with the listener's original flag and callback.
        owner.service.unlockDoors(owner.flag, owner.callback);
    }
}
