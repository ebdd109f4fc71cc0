/*
 * Deletes a key together with its dependent vehicle, synthesis and virtual key rows, and looks up
 * keys and virtual keys through the key DAO or ActiveAndroid queries. The delete and lookup
 * methods are static and need no instance; the constructor only creates the five DAO fields.
 */
package com.callebex.sdk.database.keys;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.database.records.LogActionDao;
import com.callebex.sdk.database.records.SynthesisDao;
import com.callebex.sdk.database.records.TransactionDao;
import com.callebex.sdk.database.records.VirtualKeyDao;

import java.util.List;

public final class KeyHelper {

	public final KeyDao keyDao;
	public final TransactionDao helper;
	public final VirtualKeyDao virtualKeyDao;
	public final SynthesisDao synthesisDao;

	public final LogActionDao logActionDao;

	public KeyHelper() {
		keyDao = new KeyDao();
		helper = new TransactionDao();
		virtualKeyDao = new VirtualKeyDao();
		synthesisDao = new SynthesisDao();
		logActionDao = new LogActionDao();
	}

	/**
	 * Deletes dependents first: every synthesis of the vehicle, then the attached virtual key or,
	 * when none is loaded, VirtualKeyDao.deleteByKeyId with this key id, then the vehicle and its
	 * last synthesis, and finally the key. A key without a vehicle only loses its own row. Returns
	 * the same object after deletion.
	 */
	public static Key deleteKey(Key key) {
		if (key.getVehicle() != null) {
			List<VehicleSynthesis> synthesisList = key.getVehicle().getSyntheses();
			if (synthesisList != null && !synthesisList.isEmpty()) {
				for (VehicleSynthesis vehicleSynthesis : synthesisList) {
					vehicleSynthesis.delete();
				}
			}
			if (key.getVirtualKey() != null) {
				key.getVirtualKey().delete();
			} else {
				VirtualKeyDao.deleteByKeyId(key.getId());
			}
			key.getVehicle().delete();
			if (key.getVehicle().getLastVehicleSynthesis() != null) {
				key.getVehicle().getLastVehicleSynthesis().delete();
			}
		}
		key.delete();
		return key;
	}

	/**
	 * A non-null extId takes priority and goes through KeyDao.findById; otherwise a non-empty
	 * identifier is matched against the ExtId column, and with neither the result is null.
	 */
	public static Key findKey(Long extId, String identifier) {
		if (extId != null) {
			return KeyDao.findById(extId);
		} else if (!TextUtils.isEmpty(identifier)) {
			return new Select().from(Key.class).where("ExtId = ?", identifier).executeSingle();
		} else {
			return null;
		}
	}

	/**
	 * A virtual key already attached to the key is returned as is and is never deleted; otherwise
	 * the lowest-_id row that refers to the key is loaded and, when delete is true, removed from
	 * the database while the loaded object is still returned.
	 */
	public static VirtualKey findVirtualKey(Key key, boolean delete) {
		if (key.getVirtualKey() != null) {
			return key.getVirtualKey();
		}
		long keyId = key.getId();
		VirtualKey virtualKey = new Select().from(VirtualKey.class).where("Key = ?", keyId)
				.orderBy("_id ASC").executeSingle();
		if (delete && virtualKey != null) {
			virtualKey.delete();
		}
		return virtualKey;
	}
}
