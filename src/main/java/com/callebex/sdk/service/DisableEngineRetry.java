package com.callebex.sdk.service;

/**
 * @see CalleBexService.RetryAction
 */
final class DisableEngineRetry extends CalleBexService.RetryAction {

    private DisableEngineListener owner;

    DisableEngineRetry(final DisableEngineListener listener) {
        this.owner = listener;
    }

    @Override
    public final void retry() {
        // Replays disableEngine with the original force flag and callback.
        owner.service.disableEngine(owner.force, owner.callback);
    }
}
