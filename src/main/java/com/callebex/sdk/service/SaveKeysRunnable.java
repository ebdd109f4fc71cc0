/*
 * Runs on the service's databaseExecutor for GetKeysResultHandler. It syncs the server keys into
 * storage, calls killBluetooth() if the key in use is no longer stored, and then posts the saved
 * keys, converted by OtaDataConverter, to the callback on mainThread.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.database.keys.KeyRepository;

import java.util.List;

public final class SaveKeysRunnable implements Runnable {

    public final GetKeysResultHandler parent;

    public List keys;

    public SaveKeysRunnable(GetKeysResultHandler parent, List keys) {
        this.parent = parent;
        this.keys = keys;
    }

    @Override
    public final void run() {
        // The keys that syncKeys returns are held in a final local so that the Runnable posted
        // below can read them later.
        final List savedKeys = KeyRepository.syncKeys(keys);

        if (parent.service.mUsedKey != null) {

            Key key = KeyHelper.findKey(
                    parent.service.mUsedKey.getOtaId(),
                    null
            );
            // killBluetooth() runs only when mUsedKey is set and no stored key matches its otaId
            // after the sync.
            if (key == null) {
                parent.service.killBluetooth();
            }
        }

        if (parent.callback != null) {
            parent.service.mainThread.post(new Runnable() {
                @Override
                public final void run() {
                    parent.callback.onGetKeys(OtaDataConverter.toOtaKeyList(savedKeys));
                }
            });
        }
    }
}
