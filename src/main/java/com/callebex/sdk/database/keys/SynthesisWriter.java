/*
 * Marks a batch of vehicle syntheses with one sync state and saves them all in a single
 * ActiveAndroid transaction, committed only when every save succeeds; the constructor only creates
 * a key DAO and a log-action DAO.
 */
package com.callebex.sdk.database.keys;

import com.activeandroid.ActiveAndroid;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.database.records.LogActionDao;
import com.callebex.sdk.service.object.SyncState;

import java.util.List;

public final class SynthesisWriter {

	public final KeyDao keyDao;
	public final LogActionDao logActionDao;

	public SynthesisWriter() {
		keyDao = new KeyDao();
		logActionDao = new LogActionDao();
	}

	public static void saveSynthesis(List<VehicleSynthesis> synthesisList,
	                                 SyncState state) {
		for (VehicleSynthesis synthesis : synthesisList) {
			// States change in memory first, so rolled-back syntheses still carry the new state.
			synthesis.setSyncState(state);
		}
		try {
			ActiveAndroid.beginTransaction();
			for (VehicleSynthesis synthesis : synthesisList) {
				synthesis.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
}
