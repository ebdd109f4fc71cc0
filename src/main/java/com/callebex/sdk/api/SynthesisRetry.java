package com.callebex.sdk.api;

/**
 * Sends sendSynthesis again with the stored update body and callback.
 */
public final class SynthesisRetry implements KeyManager.Retry {
    public SynthesisCallback outer;

    public SynthesisRetry(SynthesisCallback outer) {
        this.outer = outer;
    }

    @Override
    public void retry() {
        outer.outer.sendSynthesis(outer.update, outer.callback);
    }
}
