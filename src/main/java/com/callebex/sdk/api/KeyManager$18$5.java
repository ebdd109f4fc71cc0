package com.callebex.sdk.api;

final class KeyManager$18$5 implements KeyManager.Retry  {

    KeyManager$18$5(KeyManager$18 anon) { outer = anon; }

    @Override
    public final void retry()  {
        // Repeats authenticate with the same session body and callback.
        outer.outer.authenticate(outer.payload, outer.callback);
    }

    private KeyManager$18 outer;
}
