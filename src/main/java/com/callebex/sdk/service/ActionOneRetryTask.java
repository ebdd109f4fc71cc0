package com.callebex.sdk.service;

public final class ActionOneRetryTask extends CalleBexService2.Task2 {
    public ActionOneVehicleListener owner;

    public ActionOneRetryTask(ActionOneVehicleListener parent) {
        owner = parent;
    }

    @Override
    public final void execute2() {
        // Reruns unnamedActionOne with the listener's original flag and callback.
        owner.service.unnamedActionOne(owner.flag, owner.callback);
    }
}
