/*
 * Finishes an enableKey request on the service executor. After access$1000, it stores the returned
 * KeyAccess through KeyRepository.updateKey. It then calls access$300 and passes the key currently
 * marked used to access$500. Finally it posts onEnableKey with the updated key via access$700. The
 * key given to access$500 is whichever one is marked used, which need not be the updated one.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyRepository;
import com.callebex.sdk.database.records.KeyDao;

public final class CalleBexService2$4$5 implements Runnable
{
    public final CalleBexService2$4 this$1;
    public KeyAccess keyAccess;

    public CalleBexService2$4$5(CalleBexService2$4 parent, KeyAccess keyaccess)
    {
        this$1 = parent;
        keyAccess = keyaccess;
    }

    @Override
    public final void run()
    {
        CalleBexService2.access$1000(this$1.this$0);
        final Key key = KeyRepository.updateKey(keyAccess);
        CalleBexService2 service = this$1.this$0;
        CalleBexService2.access$300(service);
        CalleBexService2.access$500(service, KeyDao.findUsed());
        CalleBexService2.access$700(this$1.this$0).post(new Runnable() {

            @Override
            public final void run()
            {
                this$1.callback.onEnableKey(OtaDataConverter.toOtaKey(key));
            }
        });
    }
}
