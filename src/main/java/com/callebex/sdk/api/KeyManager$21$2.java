package com.callebex.sdk.api;

final class KeyManager$21$2 implements KeyManager.Retry  {

    KeyManager$21$2(KeyManager$21 anon) { this.outer = anon; }

    @Override
    public final void retry()  {
        // Repeats enableKey with the same payload and callback.
        outer.outer.enableKey(outer.payload, outer.callback);
    }

    private KeyManager$21 outer;
}
