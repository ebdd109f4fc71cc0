package com.callebex.sdk.service;

public final class LockDoorsRetryTask extends CalleBexService2.Task2 {
    public LockDoorsVehicleListener owner;

    public LockDoorsRetryTask(LockDoorsVehicleListener parent) {
        owner = parent;
    }

    @Override
    public final void execute2() {
        // Reruns lockDoors with the listener's original flag and callback.
        owner.service.lockDoors(owner.flag, owner.callback);
    }
}
