package com.callebex.sdk.api;

/**
 * Repeats endKey with the same payload and callback as before.
 */
final class KeyManager$1$3 implements KeyManager.Retry  {

    KeyManager$1$3(KeyManager$1 anon) { outer = anon; }

    @Override
    public final void retry()  {
        // Repeats sendSynthesis with the same update body and callback.
        outer.outer.endKey(outer.payload, outer.callback);
    }

    private KeyManager$1 outer;
}
