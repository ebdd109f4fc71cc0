/*
 * Loads the vehicle data history for one OtaKey through the service's getVehicleDataHistory. If a
 * DataLoader was given, it then posts the list via access$700 in a CalleBexService2$42$2 for
 * delivery.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.List;

public final class CalleBexService2$42 implements Runnable
{
    public CalleBexService2 service;
    public OtaKey otaKey;
    public final DataLoader loader;

    public CalleBexService2$42(CalleBexService2 service, OtaKey otakey, DataLoader dataloader)
    {
        this.service = service;
        otaKey = otakey;
        loader = dataloader;
    }

    @Override
    public final void run()
    {
        // The history is fetched even when loader is null; only the delivery is skipped.
        List<OtaVehicleData> vehicleDataHistory = service.getVehicleDataHistory(otaKey);
        if (loader != null)
        {
            CalleBexService2.access$700(service).post(new CalleBexService2$42$2(this, vehicleDataHistory));
        }
    }
}
