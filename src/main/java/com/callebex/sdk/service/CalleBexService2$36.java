/*
 * Moves the "used" mark to another stored key, makes that key the service's current one, and then
 * tells the caller. run looks the key up by OTA id and accepts it only if it is enabled. It then
 * clears the used mark on the old key, sets it on the new one and passes the new key to
 * access$500. A missing or disabled key is logged instead, and storage is left untouched. When a
 * callback is present, the call is logged through access$600 and the outcome is posted via
 * access$700 in a CalleBexService2$36$5.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.response.OtaKey;

public final class CalleBexService2$36 implements Runnable
{
    public CalleBexService2 service;
    public OtaKey otaKey;
    public final SwitchToKeyCallback callback;

    public CalleBexService2$36(CalleBexService2 service, OtaKey otakey, SwitchToKeyCallback switchtokeycallback)
    {
        this.service = service;
        otaKey = otakey;
        callback = switchtokeycallback;
    }

    @Override
    public final void run()
    {
        CalleBexService2.access$300(service);
        Key key = KeyHelper.findKey(otaKey.getOtaId(), null);
        // A disabled key is handled like a missing one: key becomes null, so the caller is told of
        // a null key.
        if (key != null && key.isEnabled())
        {
            Key usedKey = KeyDao.findUsed();
            if (usedKey != null)
            {
                // The old holder is cleared and saved before the new one is marked. If it is the
                // same key, it ends up marked used again.
                usedKey.setUsed(false);
                usedKey.save();
            }
            key.setUsed(true);
            key.save();
        } else
        {
            key = null;
        }
        if (key == null)
        {
            OtaLogger.log(6, "CalleBexService", "Key has not been found or is not yet enabled!");
        } else
        {
            // access$400 runs only when the service already has a current key, and before
            // access$500 installs the new one.
            if (CalleBexService2.access$200(service) != null)
            {
                CalleBexService2.access$400(service);
            }
            CalleBexService2.access$500(service, key);
        }
        if (callback != null)
        {
            // Example: switching to OTA id 12 logs the input as "OtaId:12". The log entry is
            // written whether or not the key was found.
            CalleBexService2.access$600(service, "switchToKey", new StringBuilder("OtaId:").append(otaKey.getOtaId()).toString(),
                    CalleBexService2.LogSource.EXTERNAL, "onKeyUsed", "", CalleBexService2.access$200(service) != null);
            CalleBexService2.access$700(service).post(new CalleBexService2$36$5(this, key));
        }
    }
}
