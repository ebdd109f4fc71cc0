package com.callebex.sdk.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.request.OtaKeyUpdateBody;
import com.callebex.sdk.core.convert.ApiMapper;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.keys.SynthesisWriter;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @see Runnable
 */
final class SyncVehicleDataTask implements Runnable {

    final SyncVehicleDataCallback callback;

    final CalleBexService2 service;

    /**
     * Groups sent whose response has not come yet. The responses come after the send loop has
     * ended, so the last one to come tells the callback, with the failure of any group.
     */
    final AtomicInteger unanswered = new AtomicInteger();

    volatile HttpStatus failedStatus;

    volatile ApiCode failedCode;

    SyncVehicleDataTask(final CalleBexService2 service, final SyncVehicleDataCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        List<VehicleSynthesis> synthesisList = new Select().from(VehicleSynthesis.class).execute();

        // Only NEW rows are kept. A null or empty table becomes null, so both cases reach the
        // early return.
        if (synthesisList != null && !synthesisList.isEmpty()) {
            List<VehicleSynthesis> newSynthesis = new ArrayList<VehicleSynthesis>();

            for (VehicleSynthesis syn : synthesisList) {
                if (syn.getSyncState() == SyncState.NEW) {
                    newSynthesis.add(syn);
                }
            }
            synthesisList = newSynthesis;
        } else {
            synthesisList = null;
        }

        // With nothing NEW, the callback is still told the sync finished, and no API call is made.
        if (synthesisList == null || synthesisList.isEmpty()) {
            if (callback != null) {
                service.mainThread.post(new SyncVehicleDataPost(this));
            }
            return;
        }
        // initialize the map
        Map<Long, List<VehicleSynthesis>> map = new HashMap<Long, List<VehicleSynthesis>>();
        // group by key otaId
        for (VehicleSynthesis synthesis : synthesisList) {
            // One list per key. For example, rows for keys 5, 5 and 7 give two lists and so two
            // API requests.
            if (!map.containsKey(synthesis.getKey().getOtaId())) {
                map.put(synthesis.getKey().getOtaId(), new ArrayList<VehicleSynthesis>());
            }
            map.get(synthesis.getKey().getOtaId()).add(synthesis);
        }
        unanswered.set(map.size());
        // for each keyId
        for (Iterator<Map.Entry<Long, List<VehicleSynthesis>>> i = map.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<Long, List<VehicleSynthesis>> entry = i.next();
            // prepare the body
            OtaKeyUpdateBody body = new OtaKeyUpdateBody();
            body.setVehicleSynthesisList(ApiMapper.toApiSynthesisItems(entry.getValue()));
            // Rows are marked SYNC_IN_PROGRESS before sending, so a later run's NEW filter skips
            // them.
            body.setOtaKeyId(entry.getKey());
            // prepare for transfer
            // set the new synthesis as sync in progress
            SynthesisWriter.saveSynthesis(entry.getValue(), SyncState.SYNC_IN_PROGRESS);
            // send to api
            service.mApi.sendSynthesis(body, new SyncVehicleDataHandler(this, entry.getValue()));
            // remove the sent entry
            i.remove();
        }
    }
}
