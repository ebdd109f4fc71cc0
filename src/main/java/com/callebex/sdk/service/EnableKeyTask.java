/*
 * Runs on the database executor after an enable-key success. It stores the returned access through
 * KeyRepository.updateKey, then loads the key marked as used into the service. Finally it posts
 * the converted key to the callback on the main thread.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyRepository;
import com.callebex.sdk.database.records.KeyDao;

/**
 * @see Runnable
 */
final class EnableKeyTask implements Runnable {

    final EnableKeyHandler handler;

    private KeyAccess keyAccess;

    EnableKeyTask(final EnableKeyHandler handler, final KeyAccess keyAccess) {
        this.handler = handler;
        this.keyAccess = keyAccess;
    }

    @Override
    public final void run() {
        final Key key = KeyRepository.updateKey(keyAccess);
        // The used key is read back after the update is stored, so the service's copy includes
        // what was just written.
        handler.service.setUsedKey(KeyDao.findUsed());

        handler.service.mainThread.post(new Runnable() {
            @Override
            public void run() {
                handler.callback.onEnableKey(OtaDataConverter.toOtaKey(key));
            }
        });
    }
}
