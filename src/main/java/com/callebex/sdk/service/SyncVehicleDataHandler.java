package com.callebex.sdk.service;

import android.util.Log;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.keys.SynthesisWriter;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;

import java.util.Iterator;
import java.util.List;

/**
 * @see ApiCallback
 */
final class SyncVehicleDataHandler implements ApiCallback {

    private SyncVehicleDataTask owner;

    /**
     * This is the full list of NEW rows the task collected. Both outcomes rewrite the state of
     * every row in it.
     */
    private List pending;

    private Iterator iterator;

    SyncVehicleDataHandler(final SyncVehicleDataTask owner, final List pending, final Iterator iterator) {
        this.owner = owner;
        this.pending = pending;
        this.iterator = iterator;
    }

    @Override
    public final void onError(final HttpStatus status, final ApiCode code) {
        // On failure the rows go back to NEW, so the next sync picks them up again.
        OtaLogger.log(Log.ERROR, "CalleBexService", "Vehicle not correctly synchronized");
        // Storage is prepared before the rows are written back.
        // not correctly saved, set the synthesis as NEW
        SynthesisWriter.saveSynthesis(pending, SyncState.NEW);
        // notify the error only once no entry is left
        if (owner.callback != null && !iterator.hasNext()) {
            owner.service.dispatchApiFailure(owner.callback, status, code);
        }
    }

    @Override
    public final void onSuccess(final Object obj) {
        OtaLogger.log(Log.INFO, "CalleBexService", "Vehicle Data correctly synchronized");
        // Storage is prepared before the rows are marked SYNCHRONIZED.
        // correctly saved, set the synthesis as SYNCHRONIZED
        SynthesisWriter.saveSynthesis(pending, SyncState.SYNCHRONIZED);

        // The success callback is told only when the shared iterator has no group left.
        if (owner.callback != null && !iterator.hasNext()) {
            owner.callback.onVehicleDataSync();
        }
    }
}
