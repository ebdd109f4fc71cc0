package com.callebex.sdk.service;

/**
 * @see CalleBexService.RetryAction
 */
final class EnableEngineRetry extends CalleBexService.RetryAction {

    private EnableEngineListener owner;

    EnableEngineRetry(final EnableEngineListener listener) {
        this.owner = listener;
    }

    @Override
    public final void retry() {
        // Replays enableEngine with the original force flag and callback.
        owner.service.enableEngine(owner.force, owner.callback);
    }
}
