/*
 * Retry for a fetchKey request: calls it again with the stored payload and callback.
 */
package com.callebex.sdk.api;

final class KeyManager$3$3 implements KeyManager.Retry  {

    KeyManager$3$3(KeyManager$3 anon) { outer = anon; }

    @Override
    public final void retry()  {
        outer.outer.fetchKey(outer.payload, outer.callback);
    }

    private KeyManager$3 outer;
}
