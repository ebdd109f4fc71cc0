/*
 * Retry for a fetchVehicles request: calls it again with the stored page payload and callback.
 */
package com.callebex.sdk.api;

final class KeyManager$9$2 implements KeyManager.Retry  {

    KeyManager$9$2(KeyManager$9 anon) { outer = anon; }

    @Override
    public final void retry()  {
        outer.outer.fetchVehicles(outer.payload, outer.callback);
    }

    private KeyManager$9 outer;
}
