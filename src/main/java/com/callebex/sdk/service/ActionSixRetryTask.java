/*
 * Retry task whose execute calls the service's unnamedActionSix again with the flag and callback
 * its owner holds.
 */
package com.callebex.sdk.service;

public final class ActionSixRetryTask extends CalleBexService2.Task {
    public ActionSixListener owner;

    public ActionSixRetryTask(ActionSixListener parent) {
        owner = parent;
    }

    @Override
    public final void execute() {
        owner.service.unnamedActionSix(owner.flag, owner.callback);
    }
}
