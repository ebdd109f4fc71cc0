/*
 * Calls fetchKey again with its FetchKeyCallback's payload and callback, repeating the network
 * check and time sync.
 */
package com.callebex.sdk.api;

public final class FetchKeyRetry implements KeyManager.Retry {
    public FetchKeyCallback outer;

    public FetchKeyRetry(FetchKeyCallback outer) {
        this.outer = outer;
    }

    @Override
    public void retry() {
        outer.outer.fetchKey(outer.payload, outer.callback);
    }
}
