/*
 * Listener for one enableEngine command that turns vehicle events into callback calls. A performed
 * action calls onEnableEngine when a callback exists. An error goes to the service's access$2200
 * along with a CalleBexService2$28$2 task that can reissue the same command. A vehicle synthesis
 * goes to access$2100. Both calls are tagged "enableEngine".
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

public final class CalleBexService2$28 extends DefaultVehicleListener
{
    public final CalleBexService2 this$0;
    public final BleEnableEngineCallback callback;
    /**
     * Passed unchanged to enableEngine when the task built in onError is executed.
     */
    public final boolean flag;

    public CalleBexService2$28(CalleBexService2 service, BleEnableEngineCallback callback, boolean flag)
    {
        super();
        this$0 = service;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public final void onActionPerformed()
    {
        if (callback != null)
        {
            callback.onEnableEngine();
        }
    }

    @Override
    public final void onError(BleError error)
    {
        CalleBexService2.access$2200(this$0, "enableEngine", callback, error, new CalleBexService2$28$2(this));
    }

    @Override
    public final void onVehicleSynthesis(VehicleSynthesis vehiclesynthesis)
    {
        CalleBexService2.access$2100(this$0, "enableEngine", callback, vehiclesynthesis);
    }
}
