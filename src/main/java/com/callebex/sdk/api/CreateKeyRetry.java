package com.callebex.sdk.api;

/**
 * Sends createKey again with the stored payload and callback.
 */
public final class CreateKeyRetry implements KeyManager.Retry {
    public CreateKeyCallback outer;

    public CreateKeyRetry(CreateKeyCallback outer) {
        this.outer = outer;
    }

    @Override
    public void retry() {
        outer.outer.createKey(outer.payload, outer.callback);
    }
}
