/*
 * Retry for a sendSynthesis request: calls it again on the same KeyManager with the stored update
 * body and callback.
 */
package com.callebex.sdk.api;

final class KeyManager$12$1 implements KeyManager.Retry  {

    KeyManager$12$1(KeyManager$12 anon) { outer = anon; }

    @Override
    public final void retry()  {
        outer.outer.sendSynthesis(outer.payload, outer.callback);
    }

    private KeyManager$12 outer;
}
