/*
 * Finishes an update-key request on the service executor. After access$1000, it replaces the
 * stored key with the returned KeyAccess through KeyRepository.replaceKey. After access$300, it
 * refreshes the service's current key through access$500, but only when the replaced key has the
 * same OTA id as the key marked used. The caller then gets onUpdateKey with the replaced key,
 * posted via access$700.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyRepository;
import com.callebex.sdk.database.records.KeyDao;

public final class CalleBexService2$7$1 implements Runnable
{
    public final CalleBexService2$7 this$1;
    public KeyAccess keyAccess;

    public CalleBexService2$7$1(CalleBexService2$7 parent, KeyAccess keyaccess)
    {
        this$1 = parent;
        keyAccess = keyaccess;
    }

    @Override
    public final void run()
    {
        CalleBexService2.access$1000(this$1.this$0);
        final Key key = KeyRepository.replaceKey(keyAccess);
        CalleBexService2.access$300(this$1.this$0);
        Key usedKey = KeyDao.findUsed();
        // the current key is only refreshed when the updated key is the one in use
        if (usedKey != null && key != null && key.getOtaId().equals(usedKey.getOtaId()))
        {
            // Example: if the used key has OTA id 5, a replaced key with id 5 is reloaded here,
            // while a replaced key with id 7 leaves the current key as it was.
            CalleBexService2.access$500(this$1.this$0, usedKey);
        }
        CalleBexService2.access$700(this$1.this$0).post(new Runnable() {

            @Override
            public final void run()
            {
                this$1.callback.onUpdateKey(OtaDataConverter.toOtaKey(key));
            }
        });
    }
}
