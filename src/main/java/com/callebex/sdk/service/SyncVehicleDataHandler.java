package com.callebex.sdk.service;

import android.util.Log;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.keys.SynthesisWriter;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;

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

    SyncVehicleDataHandler(final SyncVehicleDataTask owner, final List pending) {
        this.owner = owner;
        this.pending = pending;
    }

    @Override
    public final void onError(final HttpStatus status, final ApiCode code) {
        // On failure the rows go back to NEW, so the next sync picks them up again.
        OtaLogger.log(Log.ERROR, "CalleBexService", "Vehicle not correctly synchronized");
        // Storage is prepared before the rows are written back.
        // not correctly saved, set the synthesis as NEW
        SynthesisWriter.saveSynthesis(pending, SyncState.NEW);
        owner.failedCode = code;
        // failedStatus is written last: once it is set, failedCode is too.
        owner.failedStatus = status;
        // notify the error only once every group has answered
        if (owner.unanswered.decrementAndGet() == 0 && owner.callback != null) {
            owner.service.dispatchApiFailure(owner.callback, status, code);
        }
    }

    @Override
    public final void onSuccess(final Object obj) {
        OtaLogger.log(Log.INFO, "CalleBexService", "Vehicle Data correctly synchronized");
        // Storage is prepared before the rows are marked SYNCHRONIZED.
        // correctly saved, set the synthesis as SYNCHRONIZED
        SynthesisWriter.saveSynthesis(pending, SyncState.SYNCHRONIZED);

        // The callback is told once every group has answered, of a failure if any group failed.
        if (owner.unanswered.decrementAndGet() == 0 && owner.callback != null) {
            if (owner.failedStatus != null) {
                owner.service.dispatchApiFailure(owner.callback, owner.failedStatus, owner.failedCode);
            } else {
                owner.callback.onVehicleDataSync();
            }
        }
    }
}
