/*
 * Replays an enable-engine request: execute calls enableEngine again with the force flag and
 * callback held by the listener that failed.
 */
package com.callebex.sdk.service;

/**
 * @see CalleBexService2.Task
 */
final class EnableEngineRetry extends CalleBexService2.Task {

    private EnableEngineListener owner;

    EnableEngineRetry(final EnableEngineListener listener) {
        this.owner = listener;
    }

    @Override
    public final void execute() {
        owner.service.enableEngine(owner.force, owner.callback);
    }
}
