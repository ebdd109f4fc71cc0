package com.callebex.sdk.ble.listener;

/**
 * Success carries no payload; errors arrive through the inherited onError.
 */
public interface SimpleListener extends ErrorListener {

    /**
     * When the action is done
     */
    void onDone();
}
