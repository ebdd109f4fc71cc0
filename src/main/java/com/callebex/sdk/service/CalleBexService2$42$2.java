/*
 * Delivers a loaded vehicle data history to the parent's DataLoader.onDataLoaded. It is posted
 * through access$700 once the load has finished.
 */
package com.callebex.sdk.service;

import java.util.List;

public final class CalleBexService2$42$2 implements Runnable
{
    public CalleBexService2$42 parent;
    public List vehicleDataHistory;

    public CalleBexService2$42$2(CalleBexService2$42 parent, List list)
    {
        this.parent = parent;
        vehicleDataHistory = list;
    }

    @Override
    public final void run()
    {
        parent.loader.onDataLoaded(vehicleDataHistory);
    }
}
