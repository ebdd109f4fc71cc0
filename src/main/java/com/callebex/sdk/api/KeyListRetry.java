/*
 * Calls getKeys again with the same callback, repeating its network check and time sync.
 */
package com.callebex.sdk.api;

public final class KeyListRetry implements KeyManager.Retry {
    public KeyListCallback outer;

    public KeyListRetry(KeyListCallback outer) {
        this.outer = outer;
    }

    @Override
    public void retry() {
        outer.outer.getKeys(outer.callback);
    }
}
