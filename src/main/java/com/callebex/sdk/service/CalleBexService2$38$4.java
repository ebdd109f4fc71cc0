/*
 * Handles the server reply for one batch of uploaded log actions. onSuccess schedules this
 * object's own run on the executor from access$1100, and run deletes every LogAction still marked
 * SYNC_IN_PROGRESS. onError instead schedules a CalleBexService2$38$4$2, which marks the batch NEW
 * again. Either way, the database change is done by a task handed to that executor.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Delete;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;

import java.util.List;

public final class CalleBexService2$38$4 implements ApiCallback, Runnable
{
    public final CalleBexService2$38 this$1;
    public final List logActions;

    public CalleBexService2$38$4(CalleBexService2$38 parent, List list)
    {
        this$1 = parent;
        logActions = list;
    }

    @Override
    public final void run()
    {
        // Deleting by state rather than by the list works here because CalleBexService2$38 sends a
        // batch only when no row is already in progress.
        CalleBexService2.access$3000(this$1.this$0);
        (new Delete()).from(LogAction.class).where("SyncState = ?", new Object[] {
            SyncState.SYNC_IN_PROGRESS
        }).execute();
    }

    @Override
    public final void onError(HttpStatus httpstatus, ApiCode apicode)
    {
        CalleBexService2.access$1100(this$1.this$0).execute(new CalleBexService2$38$4$2(this));
    }

    @Override
    public final void onSuccess(Object obj)
    {
        CalleBexService2.access$1100(this$1.this$0).execute(this);
    }
}
