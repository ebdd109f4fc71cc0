package com.callebex.sdk.database.records;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;

/**
 * Datastore for {@link Key}.
 */
public final class KeyDao {

    /**
     * Find the key with the corresponding OTA id.
     */
    public static Key findById(final long otaId) {
        // executeSingle yields null when no row matches, and one row when several do.
        return new Select().from(Key.class)
                .where("OtaId = ?", otaId)
                .executeSingle();
    }

    /**
     * Find the Key with used flag.
     */
    public static Key findUsed() {
        // If several keys carry the Used flag, only one of them is returned.
        return new Select().from(Key.class)
                .where("Used = ?", true)
                .executeSingle();
    }

}
