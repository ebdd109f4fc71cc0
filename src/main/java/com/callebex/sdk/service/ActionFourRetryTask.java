/*
 * Retry task whose execute calls the service's unnamedActionFour again with the flag and callback
 * its owner holds.
 */
package com.callebex.sdk.service;

public final class ActionFourRetryTask extends CalleBexService2.Task {
    public ActionFourListener owner;

    public ActionFourRetryTask(ActionFourListener parent) {
        owner = parent;
    }

    @Override
    public final void execute() {
        owner.service.unnamedActionFour(owner.flag, owner.callback);
    }
}
