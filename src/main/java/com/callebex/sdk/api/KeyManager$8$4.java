package com.callebex.sdk.api;

final class KeyManager$8$4 implements KeyManager.Retry  {

    KeyManager$8$4(KeyManager$8 anon) { outer = anon; }

    @Override
    public final void retry()  {
        // Repeats getKeys; this request has no payload, only the callback.
        outer.outer.getKeys(outer.callback);
    }

    private com.callebex.sdk.api.KeyManager$8 outer;
}
