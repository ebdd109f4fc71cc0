/*
 * Receives the server answer for one otaId group of vehicle synthesis sent by
 * SyncVehicleDataRunnable. On success that group's rows are stored as SYNCHRONIZED; on failure
 * they go back to NEW, so a later sync picks them up again. Each answer counts down the parent's
 * unanswered groups. The handler that brings the count to zero calls the callback, with a failure
 * if any group failed and onVehicleDataSync otherwise.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.keys.SynthesisWriter;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;

import java.util.List;

public final class SyncVehicleDataResultHandler implements ApiCallback {

	/**
	 * Parent holding the callback for the user.
	 */
	public SyncVehicleDataRunnable parent;

	public List synthesisList;

	public SyncVehicleDataResultHandler(SyncVehicleDataRunnable parent, List synthesisList) {
		this.parent = parent;
		this.synthesisList = synthesisList;
	}

	@Override
	public final void onError(HttpStatus status, ApiCode error) {
		OtaLogger.log(6, "CalleBexService", "Vehicle not correctly synchronized");
		CalleBexService.access$1300(parent.service);
		SynthesisWriter.saveSynthesis(synthesisList, SyncState.NEW);
		parent.failedCode = error;
		// failedStatus is written last: once it is set, failedCode is too.
		parent.failedStatus = status;
		// The user is told of the result once every group has answered.
		if (parent.unanswered.decrementAndGet() == 0 && parent.callback != null) {
			CalleBexService.access$900(parent.service, parent.callback, status, error);
		}
	}

	@Override
	public final void onSuccess(Object o) {
		OtaLogger.log(4, "CalleBexService", "Vehicle Data correctly synchronized");
		CalleBexService.access$1300(parent.service);
		SynthesisWriter.saveSynthesis(synthesisList, SyncState.SYNCHRONIZED);
		if (parent.unanswered.decrementAndGet() == 0 && parent.callback != null) {
			// Example: with three groups where the second fails, the third success finds
			// failedStatus set and reports the second group's error instead of success.
			if (parent.failedStatus != null) {
				CalleBexService.access$900(parent.service, parent.callback, parent.failedStatus, parent.failedCode);
			} else {
				parent.callback.onVehicleDataSync();
			}
		}
	}
}
