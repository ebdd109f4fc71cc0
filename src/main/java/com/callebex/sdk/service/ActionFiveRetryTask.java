package com.callebex.sdk.service;

public final class ActionFiveRetryTask extends CalleBexService2.Task2 {
    public ActionFiveVehicleListener owner;

    public ActionFiveRetryTask(ActionFiveVehicleListener parent) {
        owner = parent;
    }

    @Override
    public final void execute2() {
        // Reruns unnamedActionFive with the listener's original flag and callback.
        owner.service.unnamedActionFive(owner.flag, owner.callback);
    }
}
