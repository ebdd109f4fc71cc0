/*
 * Failure path of a log upload. On the executor it calls access$3000 and then sets the batch's log
 * actions back to NEW, so a later log run picks them up and sends them again.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.database.keys.LogActionRepository;
import com.callebex.sdk.service.object.SyncState;

public final class CalleBexService2$38$4$2 implements Runnable
{
    public CalleBexService2$38$4 parent;

    public CalleBexService2$38$4$2(CalleBexService2$38$4 parent)
    {
        this.parent = parent;
    }

    @Override
    public final void run()
    {
        CalleBexService2.access$3000(parent.this$1.this$0);
        LogActionRepository.saveLogActions(parent.logActions, SyncState.NEW);
    }
}
