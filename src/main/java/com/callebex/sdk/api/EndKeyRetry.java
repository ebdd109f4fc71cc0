package com.callebex.sdk.api;

/**
 * Sends endKey again with the payload and callback of its EndKeyCallback.
 */
public final class EndKeyRetry implements KeyManager.Retry {
    public EndKeyCallback outer;

    public EndKeyRetry(EndKeyCallback outer) {
        this.outer = outer;
    }

    @Override
    public void retry() {
        outer.outer.endKey(outer.payload, outer.callback);
    }
}
