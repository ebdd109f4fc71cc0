package com.callebex.sdk.database.records;

import com.activeandroid.query.Delete;
import com.callebex.sdk.database.VirtualKey;

/**
 * Virtual key datastore.
 */
public final class VirtualKeyDao {

    /**
     * Delete all virtual keys linked to a key.
     */
    public static void deleteByKeyId(final long keyId) {
        // Compares with the Key row id, not the OTA id. No match deletes nothing.
        new Delete().from(VirtualKey.class)
                .where("Key = ?", keyId)
                .execute();
    }
}
