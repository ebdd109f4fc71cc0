/*
 * Retry for a fetchRtcTime request: calls it again with the stored key id, token and callback.
 */
package com.callebex.sdk.api;

final class KeyManager$24$1 implements KeyManager.Retry  {

    KeyManager$24$1(KeyManager$24 anon) { outer = anon; }

    @Override
    public final void retry()  {
        outer.outer.fetchRtcTime(outer.keyId, outer.token, outer.callback);
    }

    private KeyManager$24 outer;
}
