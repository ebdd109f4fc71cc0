/*
 * Abstract VehicleListener base: subclasses must implement onReset, while onSettled does nothing
 * unless overridden.
 */
package com.callebex.sdk.ble.listener;

public abstract class DefaultVehicleListener implements VehicleListener
{
    public abstract void onReset();

    public void onSettled(boolean result)
    {
    }
}
