/*
 * Retry for a sendActions request: calls it again on the same KeyManager with the stored actions
 * body and callback.
 */
package com.callebex.sdk.api;

final class KeyManager$13$2 implements KeyManager.Retry  {

    KeyManager$13$2(KeyManager$13 anon) { outer = anon; }

    @Override
    public final void retry()  {
        outer.outer.sendActions(outer.actions, outer.callback);
    }

    private KeyManager$13 outer;
}
