/*
 * Retry task whose execute calls the service's unnamedActionFive again with the flag and callback
 * its owner holds.
 */
package com.callebex.sdk.service;

public final class ActionFiveRetryTask extends CalleBexService2.Task {
    public ActionFiveListener owner;

    public ActionFiveRetryTask(ActionFiveListener parent) {
        owner = parent;
    }

    @Override
    public final void execute() {
        owner.service.unnamedActionFive(owner.flag, owner.callback);
    }
}
