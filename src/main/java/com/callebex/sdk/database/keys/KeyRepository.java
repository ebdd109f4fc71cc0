/*
 * Writes server key-access records into the local ActiveAndroid database. Most entry points
 * convert a KeyAccess with KeyBuilder.applyKeyResponse, persist the key graph through saveKey, and
 * for single-shot access store virtual keys built by KeyBuilder.buildVirtualKeys. syncKeys
 * reconciles the whole local key table with a backend list inside one transaction. createKey,
 * updateKey and replaceKey differ in how they find the key and treat existing virtual keys, and
 * the key returned by KeyDao.findUsed decides whether the converted key is marked synchronizable.
 */
package com.callebex.sdk.database.keys;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.core.convert.KeyBuilder;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.database.records.SynthesisDao;
import com.callebex.sdk.database.records.TransactionDao;
import com.callebex.sdk.database.records.VirtualKeyDao;

import java.util.ArrayList;
import java.util.List;

public final class KeyRepository {

	public final KeyDao keyDao;
	public final KeyHelper keyHelper;
	public final TransactionDao syncHelper;
	public final VirtualKeyDao virtualKeyDao;
	public final SynthesisDao synthesisDao;

	public KeyRepository() {
		keyDao = new KeyDao();
		keyHelper = new KeyHelper();
		syncHelper = new TransactionDao();
		virtualKeyDao = new VirtualKeyDao();
		synthesisDao = new SynthesisDao();
	}

	/**
	 * Each backend entry whose OTA id matches a local key updates that key, keeping its current
	 * isUsed flag; an entry with no match becomes a new key. Example: local A, B and backend A, C
	 * leave A updated, C created and B deleted. Keys created here are absent from allLocalKeys, so
	 * the removal pass never touches them. An exception skips setTransactionSuccessful and
	 * endTransaction rolls every change back.
	 */
	public static List<Key> syncKeys(List<KeyAccess> keyAccessList) {
		List<Key> syncedKeys = new ArrayList<>();
		ActiveAndroid.beginTransaction();
		try {
			List<Key> allLocalKeys = new Select().from(Key.class).execute();
			for (KeyAccess dto : keyAccessList) {
				boolean isLocalFound = false;
				for (Key allLocalKey : allLocalKeys) {
					// The loop does not stop at the first match, so several local keys sharing one
					// OTA id are each updated; a null OTA id on the backend entry throws
					// NullPointerException here.
					if (dto.getOtaId().equals(allLocalKey.getOtaId())) {
						Key updatedKey = KeyBuilder.applyKeyResponse(allLocalKey,
								dto, allLocalKey.isUsed());
						if (updatedKey != null) {
							// Passing false keeps any attached virtual key from being saved during
							// sync.
							saveKey(updatedKey, false);
							syncedKeys.add(updatedKey);
						}
						isLocalFound = true;
					}
				}
				if (!isLocalFound) {
					Key key = KeyBuilder.applyKeyResponse(new Key(), dto, false);
					if (key != null) {
						saveKey(key, false);
						syncedKeys.add(key);
					}
				}
			}

			// Remove local keys that no longer exist in the backend
			for (Key key : allLocalKeys) {

				boolean isBackendFound = false;
				for (KeyAccess dto : keyAccessList) {
					if (dto.getOtaId().equals(key.getOtaId())) {
						isBackendFound = true;
					}
				}
				if (!isBackendFound) {
					KeyHelper.deleteKey(key);
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
		return syncedKeys;
	}

	/**
	 * This method creates a new key from the given key access with his rights
	 *
	 * @param syncDto keyAccess reference
	 * @return created key
	 */
	public static Key createKey(KeyAccess syncDto) {
		// A key is synchronizable when no key is in use or the used key has this same OTA id; for
		// example, with key 5 in use, an access for key 7 gives false.
		Key used = KeyDao.findUsed();
		boolean isSynchronizable = used == null ||
				used.getOtaId().equals(syncDto.getOtaId());

		Key key = KeyBuilder.applyKeyResponse(new Key(), syncDto, isSynchronizable);
		if (key != null) {
			boolean isSingleShot = syncDto.getSingleShotSecurity();
			// Non-single-shot keys save their attached virtual key; single-shot keys instead get a
			// list built from the access, when it has one.
			saveKey(key, !isSingleShot);
			if (isSingleShot && syncDto.getVirtualKeys() != null) {
				List<VirtualKey> virtualKeys = KeyBuilder.buildVirtualKeys(key,
						syncDto.getVirtualKeys());
				saveVirtualKeys(virtualKeys);
			}
		}
		return key;
	}

	/**
	 * Unlike createKey and updateKey, this always passes false for the synchronizable flag
	 * whatever key is in use; the key found by OTA id may be null and is handed to
	 * applyKeyResponse as is.
	 */
	public static Key saveKey(KeyAccess syncDto) {
		Key key = KeyDao.findById(syncDto.getOtaId());
		key = KeyBuilder.applyKeyResponse(key, syncDto, false);
		if (key != null) {
			boolean isSingleShot = syncDto.getSingleShotSecurity();
			saveKey(key, !isSingleShot);
			if (isSingleShot) {
				List<VirtualKey> virtualKeys = KeyBuilder.buildVirtualKeys(key,
						syncDto.getVirtualKeys());
				saveVirtualKeys(virtualKeys);
			}
		}
		return key;
	}

	/**
	 * Save the given key in base.
	 *
	 * @param key the key to save.
	 */
	public static void saveKey(Key key, boolean deleteExisting) {
		// Referenced rows are saved first, last synthesis before vehicle and vehicle before key,
		// so each has a row id when the row that refers to it is written.
		if (key.getVehicle() != null && key.getVehicle().getLastVehicleSynthesis() != null) {
			key.getVehicle().getLastVehicleSynthesis().save();
		}
		if (key.getVehicle() != null) {
			key.getVehicle().save();
		}
		// Despite its name, deleteExisting deletes nothing; it only decides whether the attached
		// virtual key is saved, and the access-based callers pass the negation of the single-shot
		// flag.
		if (key.getVirtualKey() != null && deleteExisting) {
			key.getVirtualKey().save();
		}
		key.save();
	}

	/**
	 * Save the virtual keys in base.
	 *
	 * @param virtualKeys the list of virtual keys to save.
	 */
	public static void saveVirtualKeys(List<VirtualKey> virtualKeys) {
		// All saves share one transaction, so a failure part way through leaves none of the list
		// stored.
		ActiveAndroid.beginTransaction();
		try {
			for (VirtualKey virtualKey : virtualKeys) {
				virtualKey.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * This method update the key with the given OTA ID with his rights
	 *
	 * @param syncDto keyAccess reference
	 * @return updated key
	 */
	public static Key updateKey(KeyAccess syncDto) {
		// Same flow as createKey but starting from the stored key with this OTA id, which may be
		// null, and rebuilding virtual keys for any single-shot access.
		Key key = KeyDao.findById(syncDto.getOtaId());
		Key used = KeyDao.findUsed();
		boolean isSynchronizable = used == null ||
				used.getOtaId().equals(syncDto.getOtaId());
		key = KeyBuilder.applyKeyResponse(key, syncDto, isSynchronizable);
		if (key != null) {
			boolean isSingleShot = syncDto.getSingleShotSecurity();
			saveKey(key, !isSingleShot);
			if (isSingleShot) {
				List<VirtualKey> virtualKeys = KeyBuilder.buildVirtualKeys(key,
						syncDto.getVirtualKeys());
				saveVirtualKeys(virtualKeys);
			}
		}
		return key;
	}

	public static Key refreshKey(KeyAccess syncDto) {
		// Leaves the key row untouched and only adds virtual keys built from the access; an
		// unknown OTA id returns null and writes nothing.
		Key key = KeyDao.findById(syncDto.getOtaId());
		if (key != null) {
			List<VirtualKey> virtualKeys = KeyBuilder.buildVirtualKeys(key,
					syncDto.getVirtualKeys());
			saveVirtualKeys(virtualKeys);
		}
		return key;
	}

	/**
	 * This method replace the key with the given OTA ID with his rights
	 *
	 * @param syncDto keyAccess reference
	 */
	public static Key replaceKey(KeyAccess syncDto) {

		Key key = KeyDao.findById(syncDto.getOtaId());
		Key used = KeyDao.findUsed();
		boolean isSynchronizable = used == null ||
				used.getOtaId().equals(syncDto.getOtaId());

		key = KeyBuilder.applyKeyResponse(key, syncDto, isSynchronizable);
		if (key != null) {
			boolean isSingleShot = syncDto.getSingleShotSecurity();
			saveKey(key, !isSingleShot);
			if (isSingleShot) {
				// Old virtual keys for this key are removed before new ones are stored, so a null
				// or empty list from the server leaves the key with none.
				VirtualKeyDao.deleteByKeyId(key.getId());
				if (syncDto.getVirtualKeys() != null &&
						!syncDto.getVirtualKeys().isEmpty()) {
					List<VirtualKey> virtualKeys = KeyBuilder.buildVirtualKeys(
							key, syncDto.getVirtualKeys());
					saveVirtualKeys(virtualKeys);
				}
			}
		}
		return key;
	}
}
