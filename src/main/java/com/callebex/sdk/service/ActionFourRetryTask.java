package com.callebex.sdk.service;

public final class ActionFourRetryTask extends CalleBexService2.Task2 {
    public ActionFourVehicleListener owner;

    public ActionFourRetryTask(ActionFourVehicleListener parent) {
        owner = parent;
    }

    @Override
    public final void execute2() {
        // Reruns unnamedActionFour with the listener's original flag and callback.
        owner.service.unnamedActionFour(owner.flag, owner.callback);
    }
}
