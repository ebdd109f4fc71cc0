/*
 * Retry task whose execute calls the service's unnamedActionTwo again with the flag and callback
 * its owner holds.
 */
package com.callebex.sdk.service;

public final class ActionTwoRetryTask extends CalleBexService2.Task {
    public ActionTwoListener owner;

    public ActionTwoRetryTask(ActionTwoListener parent) {
        owner = parent;
    }

    @Override
    public final void execute() {
        owner.service.unnamedActionTwo(owner.flag, owner.callback);
    }
}
