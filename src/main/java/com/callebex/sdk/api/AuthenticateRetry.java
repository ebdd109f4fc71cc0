package com.callebex.sdk.api;

/**
 * Sends authenticate again with the stored session and callback.
 */
public final class AuthenticateRetry implements KeyManager.Retry {
    public AuthenticateCallback outer;

    public AuthenticateRetry(AuthenticateCallback outer) {
        this.outer = outer;
    }

    @Override
    public void retry() {
        outer.outer.authenticate(outer.session, outer.callback);
    }
}
