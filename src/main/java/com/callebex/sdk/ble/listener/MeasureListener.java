package com.callebex.sdk.ble.listener;

/**
 * Step and meb are boxed Float values, so either may be null.
 */
public interface MeasureListener extends ErrorListener
{
    /**
     * Return the measure of the step and MEB
     * @param step the step measure
     * @param meb the meb measure
     */
    void onMeasured(final Float step, final Float meb);
}
