/*
 * Finishes a token request on the service executor. After access$1000, it stores the returned
 * KeyAccess through KeyRepository.refreshKey. It then calls access$300 and hands the key now
 * marked used to access$500. Finally it posts onTokensUpdated with the refreshed key via
 * access$700. The key given to access$500 is the one marked used, whether or not it is the
 * refreshed key.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyRepository;
import com.callebex.sdk.database.records.KeyDao;

public final class CalleBexService2$5$2 implements Runnable
{
    public final CalleBexService2$5 this$1;
    public KeyAccess keyAccess;

    public CalleBexService2$5$2(CalleBexService2$5 parent, KeyAccess keyaccess)
    {
        this$1 = parent;
        keyAccess = keyaccess;
    }

    @Override
    public final void run()
    {
        CalleBexService2.access$1000(this$1.this$0);
        final Key key = KeyRepository.refreshKey(keyAccess);
        CalleBexService2 service = this$1.this$0;
        CalleBexService2.access$300(service);
        CalleBexService2.access$500(service, KeyDao.findUsed());
        CalleBexService2.access$700(this$1.this$0).post(new Runnable() {

            @Override
            public final void run()
            {
                this$1.callback.onTokensUpdated(OtaDataConverter.toOtaKey(key));
            }
        });
    }
}
