package com.callebex.sdk.api;

final class KeyManager$25$5 implements KeyManager.Retry  {

    KeyManager$25$5(KeyManager$25 anon) { outer = anon; }

    @Override
    public final void retry()  {
        // Repeats createKey with the same payload and callback.
        outer.outer.createKey(outer.payload, outer.callback);
    }

    private KeyManager$25 outer;
}
