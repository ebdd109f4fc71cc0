package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.keys.SynthesisWriter;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;

import java.util.Iterator;
import java.util.List;

/**
 * Completion handler for one per-otaId request. Both outcomes rewrite the state of every row in
 * synthesisList, not just one group.
 */
public final class SyncVehicleDataResultHandler implements ApiCallback {

	/**
	 * Parent holding the callback for the user.
	 */
	public SyncVehicleDataRunnable parent;

	public List synthesisList;

	public Iterator iterator;

	public SyncVehicleDataResultHandler(SyncVehicleDataRunnable parent, List synthesisList, Iterator iterator) {
		this.parent = parent;
		this.synthesisList = synthesisList;
		this.iterator = iterator;
	}

	@Override
	public final void onError(HttpStatus status, ApiCode error) {
		OtaLogger.log(6, "CalleBexService", "Vehicle not correctly synchronized");
		CalleBexService.access$1300(parent.service);
		// Set back to NEW so the next sync run selects these rows again.
		SynthesisWriter.saveSynthesis(synthesisList, SyncState.NEW);
		// The user is told of the result only if the shared iterator is already exhausted when
		// this response arrives.
		if (parent.callback != null && !iterator.hasNext()) {
			CalleBexService.access$900(parent.service, parent.callback, status, error);
		}
	}

	@Override
	public final void onSuccess(Object o) {
		OtaLogger.log(4, "CalleBexService", "Vehicle Data correctly synchronized");
		CalleBexService.access$1300(parent.service);
		SynthesisWriter.saveSynthesis(synthesisList, SyncState.SYNCHRONIZED);
		if (parent.callback != null && !iterator.hasNext()) {
			parent.callback.onVehicleDataSync();
		}
	}
}
