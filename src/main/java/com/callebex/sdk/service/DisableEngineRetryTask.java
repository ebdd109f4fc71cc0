/*
 * Retries by calling service.unlockDoors again with the flag and callback of the
 * UnlockDoorsEngineListener, reached through the DisableEngineCallback it holds.
 */
package com.callebex.sdk.service;

final class DisableEngineRetryTask extends CalleBexService2.RetryTask {

    private DisableEngineCallback owner;

    DisableEngineRetryTask(DisableEngineCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.owner.service.unlockDoors(owner.owner.flag, owner.owner.callback);
    }
    
}
