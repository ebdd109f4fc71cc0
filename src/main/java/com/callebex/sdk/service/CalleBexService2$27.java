/*
 * Relays the outcome of one unnamedActionSix vehicle command to the caller's callback. A performed
 * action calls onUnnamedActionSix, but only when a callback was given. An error goes to the owning
 * service's access$2200 together with a CalleBexService2$27$1 task built on this listener. A
 * vehicle synthesis goes to access$2100. Both calls are tagged "unnamedActionSix".
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

public final class CalleBexService2$27 extends DefaultVehicleListener
{
    public final CalleBexService2 this$0;
    public final BleUnnamedActionSixCallback bleUnnamedActionSixCallback;
    public final boolean flag;

    public CalleBexService2$27(CalleBexService2 service, BleUnnamedActionSixCallback callback, boolean flag)
    {
        super();
        this$0 = service;
        bleUnnamedActionSixCallback = callback;
        this.flag = flag;
    }

    @Override
    public final void onActionPerformed()
    {
        // Read into a local once so the null test and the call use the same reference.
        BleUnnamedActionSixCallback callback = bleUnnamedActionSixCallback;
        if (callback != null)
        {
            callback.onUnnamedActionSix();
        }
    }

    @Override
    public final void onError(BleError error)
    {
        // The new task gets this listener, so it can reach the service, the callback and the flag
        // stored here.
        CalleBexService2.access$2200(this$0, "unnamedActionSix", bleUnnamedActionSixCallback, error, new CalleBexService2$27$1(this));
    }

    @Override
    public final void onVehicleSynthesis(VehicleSynthesis vehiclesynthesis)
    {
        CalleBexService2.access$2100(this$0, "unnamedActionSix", bleUnnamedActionSixCallback, vehiclesynthesis);
    }
}
