/*
 * Uploads stored vehicle synthesis that is still NEW. It loads every VehicleSynthesis, keeps the
 * NEW ones and groups them by the otaId of their key. It then sends one OtaKeyUpdateBody per
 * group, marking each group SYNC_IN_PROGRESS first. Each group gets its own
 * SyncVehicleDataResultHandler, and all of them share the unanswered counter and the failure
 * fields, so the last answer tells the callback. With nothing to send, the callback hears of
 * success through a posted NotifyVehicleDataSyncRunnable.
 */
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

public final class SyncVehicleDataRunnable implements Runnable {

    public final CalleBexService service;

    public final SyncVehicleDataCallback callback;

    /**
     * Groups sent whose response has not come yet. The responses come after the send loop has
     * ended, so the last one to come tells the callback, with the failure of any group.
     */
    public final AtomicInteger unanswered = new AtomicInteger();

    /**
     * A null value means no group has failed so far; the last handler to answer reads it to choose
     * between failure and success.
     */
    public volatile HttpStatus failedStatus;

    public volatile ApiCode failedCode;

    public SyncVehicleDataRunnable(CalleBexService service, SyncVehicleDataCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {

        CalleBexService.access$1300(service);

        List<VehicleSynthesis> vehicleSynthesisList = new Select().from(VehicleSynthesis.class).execute();

        // This stays null when the table is empty, so both an empty table and a table with no NEW
        // rows reach the else branch below.
        List<VehicleSynthesis> vehicleSynthesisListToSend = null;
        if (vehicleSynthesisList != null && !vehicleSynthesisList.isEmpty()) {
            vehicleSynthesisListToSend = new ArrayList<>();
            for (VehicleSynthesis vehicleSynthesis : vehicleSynthesisList) {
                if (vehicleSynthesis.getSyncState() == SyncState.NEW) {
                    vehicleSynthesisListToSend.add(vehicleSynthesis);
                }
            }
        }

        if (vehicleSynthesisListToSend != null && !vehicleSynthesisListToSend.isEmpty()) {
            // Example: NEW rows for otaIds 5, 5 and 9 give two groups, 5 with two rows and 9 with
            // one, so two requests go out and unanswered starts at 2.
            Map<Long, List<VehicleSynthesis>> vehicleSynthesisByOtaIdMap = new HashMap<>();
            for (VehicleSynthesis vehicleSynthesis : vehicleSynthesisListToSend) {
                if (!vehicleSynthesisByOtaIdMap.containsKey(vehicleSynthesis.getKey().getOtaId())) {
                    vehicleSynthesisByOtaIdMap.put(
                            vehicleSynthesis.getKey().getOtaId(), new ArrayList<VehicleSynthesis>());
                }
                vehicleSynthesisByOtaIdMap
                        .get(vehicleSynthesis.getKey().getOtaId())
                        .add(vehicleSynthesis);
            }

            // The count is set once, before any request goes out, so an early answer cannot bring
            // it to zero while groups remain unsent.
            unanswered.set(vehicleSynthesisByOtaIdMap.size());
            for (Iterator<Map.Entry<Long, List<VehicleSynthesis>>> iterator =
                 vehicleSynthesisByOtaIdMap.entrySet().iterator(); iterator.hasNext(); ) {

                Map.Entry<Long, List<VehicleSynthesis>> vehicleSynthesisByOtaIdEntry = iterator.next();
                OtaKeyUpdateBody body = new OtaKeyUpdateBody();
                body.setVehicleSynthesisList(
                        ApiMapper.toApiSynthesisItems(vehicleSynthesisByOtaIdEntry.getValue()));
                body.setOtaKeyId(vehicleSynthesisByOtaIdEntry.getKey());
                CalleBexService.access$1300(service);
                // Rows are marked SYNC_IN_PROGRESS before sending, so a later run, which takes
                // only NEW rows, does not send them again.
                SynthesisWriter.saveSynthesis(
                        vehicleSynthesisByOtaIdEntry.getValue(),
                        SyncState.SYNC_IN_PROGRESS
                );

                CalleBexService.access$1400(service).syncVehicleData(
                        body,
                        new SyncVehicleDataResultHandler(this, vehicleSynthesisByOtaIdEntry.getValue()));

                iterator.remove();
            }

        } else if (callback != null) {
            CalleBexService.access$700(service).post(new NotifyVehicleDataSyncRunnable(this));
        }
    }
}
