/*
 * Retry task whose execute calls the service's unnamedActionOne again with the flag and callback
 * its owner holds.
 */
package com.callebex.sdk.service;

public final class ActionOneRetryTask extends CalleBexService2.Task {
    public ActionOneListener owner;

    public ActionOneRetryTask(ActionOneListener parent) {
        owner = parent;
    }

    @Override
    public final void execute() {
        owner.service.unnamedActionOne(owner.flag, owner.callback);
    }
}
