package com.callebex.sdk.ble.listener;

/**
 * Success callback with no payload; errors use the inherited onError.
 */
public interface FinishListener extends ErrorListener
{
    /**
     * When a event/result/completion has been reached without errors
     */
    void onFinished();
}
