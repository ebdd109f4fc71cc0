package com.callebex.sdk.api;

/**
 * Sends enableKey again with the stored payload and callback.
 */
public final class EnableKeyRetry implements KeyManager.Retry {
    public EnableKeyCallback outer;

    public EnableKeyRetry(EnableKeyCallback outer) {
        this.outer = outer;
    }

    @Override
    public void retry() {
        outer.outer.enableKey(outer.payload, outer.callback);
    }
}
