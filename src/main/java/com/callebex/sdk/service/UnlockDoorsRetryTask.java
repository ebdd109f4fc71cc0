/*
 * Retry task whose execute calls the service's unlockDoors again with the flag and callback its
 * owner holds.
 */
package com.callebex.sdk.service;

public final class UnlockDoorsRetryTask extends CalleBexService2.Task {
    public UnlockDoorsListener owner;

    public UnlockDoorsRetryTask(UnlockDoorsListener parent) {
        owner = parent;
    }

    @Override
    public final void execute() {
        owner.service.unlockDoors(owner.flag, owner.callback);
    }
}
