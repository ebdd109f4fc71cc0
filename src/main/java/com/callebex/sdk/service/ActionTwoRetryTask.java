package com.callebex.sdk.service;

public final class ActionTwoRetryTask extends CalleBexService2.Task2 {
    public ActionTwoVehicleListener owner;

    public ActionTwoRetryTask(ActionTwoVehicleListener parent) {
        owner = parent;
    }

    @Override
    public final void execute2() {
        // Reruns unnamedActionTwo with the listener's original flag and callback.
        owner.service.unnamedActionTwo(owner.flag, owner.callback);
    }
}
