package com.callebex.sdk.api;

/**
 * Sends updateKey again with the stored payload and callback.
 */
public final class UpdateKeyRetry implements KeyManager.Retry {
    public UpdateKeyCallback outer;

    public UpdateKeyRetry(UpdateKeyCallback outer) {
        this.outer = outer;
    }

    @Override
    public void retry() {
        outer.outer.updateKey(outer.payload, outer.callback);
    }
}
