/*
 * Retry task whose execute calls the service's lockDoors again with the flag and callback its
 * owner holds.
 */
package com.callebex.sdk.service;

public final class LockDoorsRetryTask extends CalleBexService2.Task {
    public LockDoorsListener owner;

    public LockDoorsRetryTask(LockDoorsListener parent) {
        owner = parent;
    }

    @Override
    public final void execute() {
        owner.service.lockDoors(owner.flag, owner.callback);
    }
}
