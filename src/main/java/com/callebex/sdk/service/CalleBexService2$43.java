/*
 * Reads the locally stored keys through the service's getLocalKeys. When a DataLoader was
 * supplied, it posts them via access$700 in a CalleBexService2$43$4. With no loader, the read
 * still happens but nothing is delivered.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.object.response.OtaKey;

import java.util.List;

public final class CalleBexService2$43 implements Runnable
{
    public CalleBexService2 service;
    public final DataLoader loader;

    public CalleBexService2$43(CalleBexService2 service, DataLoader dataloader)
    {
        this.service = service;
        loader = dataloader;
    }

    @Override
    public final void run()
    {
        List<OtaKey> localKeys = service.getLocalKeys();
        if (loader != null)
        {
            CalleBexService2.access$700(service).post(new CalleBexService2$43$4(this, localKeys));
        }
    }
}
