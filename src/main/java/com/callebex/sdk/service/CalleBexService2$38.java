/*
 * Records one service call as a LogAction row, then tries to upload all stored log actions as a
 * single batch. run stamps the entry with the current time, the current key's OTA id and state
 * NEW, and saves it. It then reads back every LogAction. Unless any row is already
 * SYNC_IN_PROGRESS, it maps them all into an ActionsBody, marks them SYNC_IN_PROGRESS and sends
 * them through sendActions on access$1400. CalleBexService2$38$4 receives the reply and either
 * deletes the batch or returns it to NEW.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.request.ActionsBody;
import com.callebex.sdk.core.convert.ApiMapper;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.keys.LogActionRepository;
import com.callebex.sdk.service.object.SyncState;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public final class CalleBexService2$38 implements Runnable
{
    public final CalleBexService2 this$0;
    /**
     * This field and the next five are copied as they are into the matching LogAction columns;
     * source is stored by its enum name.
     */
    public String inputParams;
    public CalleBexService2.LogSource source;
    public String notes;
    public String method;
    public String result;
    public boolean success;

    public CalleBexService2$38(CalleBexService2 service, String s, CalleBexService2.LogSource logsource, String s1, String s2, String s3,
            boolean flag)
    {
        this$0 = service;
        inputParams = s;
        source = logsource;
        notes = s1;
        method = s2;
        result = s3;
        success = flag;
    }

    @Override
    public final void run()
    {
        try
        {
            CalleBexService2.access$3000(this$0);
            Key currentKey = CalleBexService2.access$200(this$0);
            // With no current key, the entry is still saved, with a null OTA id.
            Long otaId = currentKey == null ? null : currentKey.getOtaId();
            String sourceName = source.name();
            Boolean succeeded = success;
            LogAction logAction = new LogAction();
            logAction.setSyncState(SyncState.NEW);
            logAction.setDate(DateTime.now().toDate());
            logAction.setInputParams(inputParams);
            logAction.setOtaId(otaId);
            logAction.setSource(sourceName);
            logAction.setNotes(notes);
            logAction.setMethod(method);
            logAction.setResult(result);
            logAction.setSuccess(succeeded);
            // Saved before the read below, so the new entry is part of any batch this run sends.
            logAction.save();
            CalleBexService2.access$3000(this$0);
            List<LogAction> allActions = (new Select()).from(LogAction.class).execute();
            List<LogAction> pendingActions = new ArrayList<>();
            // Example: rows NEW, NEW, SYNC_IN_PROGRESS make pendingActions null, so the new row
            // stays NEW for a later run. Rows NEW, NEW give a batch of two.
            for (LogAction action : allActions)
            {
                // nothing is sent while an earlier batch is still being synced
                if (action.getSyncState() == SyncState.SYNC_IN_PROGRESS)
                {
                    pendingActions = null;
                    break;
                }
                pendingActions.add(action);
            }
            // Every row whose state is not SYNC_IN_PROGRESS is included, and an empty table sends
            // no request.
            if (pendingActions != null && !pendingActions.isEmpty())
            {
                ActionsBody actionsbody = new ActionsBody();
                actionsbody.setActions(ApiMapper.toApiLogEntries(pendingActions));
                CalleBexService2.access$3000(this$0);
                // Marked before sending, so a run that starts while the reply is pending sees an
                // in-progress row and sends nothing.
                LogActionRepository.saveLogActions(pendingActions, SyncState.SYNC_IN_PROGRESS);
                CalleBexService2.access$1400(this$0).sendActions(actionsbody, new CalleBexService2$38$4(this, pendingActions));
            }
            return;
        }
        catch (Exception exception)
        {
        }
    }
}
