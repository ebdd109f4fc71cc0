package com.callebex.sdk.api;

final class KeyManager$27$1 implements KeyManager.Retry  {

    KeyManager$27$1(KeyManager$27 anon) { outer = anon; }

    @Override
    public final void retry()  {
        // Repeats updateKey with the same payload and callback.
        outer.outer.updateKey(outer.payload, outer.callback);
    }

    private KeyManager$27 outer;
}
