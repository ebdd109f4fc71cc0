package com.callebex.sdk.service;

public final class ActionSixRetryTask extends CalleBexService2.Task2 {
    public ActionSixVehicleListener owner;

    public ActionSixRetryTask(ActionSixVehicleListener parent) {
        owner = parent;
    }

    @Override
    public final void execute2() {
        // Reruns unnamedActionSix with the listener's original flag and callback.
        owner.service.unnamedActionSix(owner.flag, owner.callback);
    }
}
