/*
 * Retry task whose execute calls the service's unnamedActionThree again with the flag and callback
 * its owner holds.
 */
package com.callebex.sdk.service;

public final class ActionThreeRetryTask extends CalleBexService2.Task {
    public ActionThreeListener owner;

    public ActionThreeRetryTask(ActionThreeListener parent) {
        owner = parent;
    }

    @Override
    public final void execute() {
        owner.service.unnamedActionThree(owner.flag, owner.callback);
    }
}
