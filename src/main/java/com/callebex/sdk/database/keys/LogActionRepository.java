/*
 * Marks a batch of log actions with one sync state and saves them in a single ActiveAndroid
 * transaction, so a failed save rolls back the whole batch; the constructor only creates a GPS
 * DAO.
 */
package com.callebex.sdk.database.keys;

import com.activeandroid.ActiveAndroid;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.records.GpsDao;
import com.callebex.sdk.service.object.SyncState;

import java.util.List;

public final class LogActionRepository {

	public final GpsDao gpsDao;

	public LogActionRepository() {
		gpsDao = new GpsDao();
	}

	public static void saveLogActions(List<LogAction> logActions, SyncState state) {
		for (LogAction logAction : logActions) {
			// The state is set on the objects before the transaction starts, so after a rollback
			// the in-memory objects still carry it.
			logAction.setSyncState(state);
		}
		ActiveAndroid.beginTransaction();
		try {
			for (LogAction logAction : logActions) {
				logAction.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
}
