/*
 * Replays a disable-engine request: execute calls disableEngine again with the force flag and
 * callback held by the listener that failed.
 */
package com.callebex.sdk.service;

/**
 * @see CalleBexService2.Task
 */
final class DisableEngineRetry extends CalleBexService2.Task {

    private DisableEngineListener owner;

    DisableEngineRetry(final DisableEngineListener listener) {
        this.owner = listener;
    }

    @Override
    public final void execute() {
        owner.service.disableEngine(owner.force, owner.callback);
    }
}
