package com.callebex.sdk.service;

public final class ActionThreeRetryTask extends CalleBexService2.Task2 {
    public ActionThreeVehicleListener owner;

    public ActionThreeRetryTask(ActionThreeVehicleListener parent) {
        owner = parent;
    }

    @Override
    public final void execute2() {
        // Reruns unnamedActionThree with the listener's original flag and callback.
        owner.service.unnamedActionThree(owner.flag, owner.callback);
    }
}
