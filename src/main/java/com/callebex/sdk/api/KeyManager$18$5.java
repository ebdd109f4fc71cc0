package com.callebex.sdk.api;

final class KeyManager$18$5 implements KeyManager.Retry  {

    KeyManager$18$5(KeyManager$18 anon) { outer = anon; }

    @Override
    public final void retry()  {
        // Repeats authenticate2 with the same session body and callback.
        outer.outer.authenticate2(outer.payload, outer.callback);
    }

    private KeyManager$18 outer;
}
