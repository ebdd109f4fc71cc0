package com.callebex.sdk.api;

/**
 * Sends logActions again with the stored actions and callback.
 */
public final class LogRetry implements KeyManager.Retry {
    public LogCallback outer;

    public LogRetry(LogCallback outer) {
        this.outer = outer;
    }

    @Override
    public void retry() {
        outer.outer.logActions(outer.actions, outer.callback);
    }
}
