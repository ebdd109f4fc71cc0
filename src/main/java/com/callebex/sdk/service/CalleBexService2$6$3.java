/*
 * Finishes a get-key request on the service executor. After access$1000, it saves the returned
 * KeyAccess through KeyRepository.saveKey. Unlike the enable, refresh and replace paths, it leaves
 * the service's current key alone. onGetKey is posted via access$700 only when a callback was
 * supplied, and the key is saved either way.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyRepository;

public final class CalleBexService2$6$3 implements Runnable
{
    public final CalleBexService2$6 this$1;
    public KeyAccess keyAccess;

    public CalleBexService2$6$3(CalleBexService2$6 parent, KeyAccess keyaccess)
    {
        this$1 = parent;
        keyAccess = keyaccess;
    }

    @Override
    public final void run()
    {
        CalleBexService2.access$1000(this$1.this$0);
        final Key key = KeyRepository.saveKey(keyAccess);
        if (this$1.callback != null)
        {
            CalleBexService2.access$700(this$1.this$0).post(new Runnable() {

                @Override
                public final void run()
                {
                    this$1.callback.onGetKey(OtaDataConverter.toOtaKey(key));
                }
            });
        }
    }
}
