/*
 * Runs on the database executor after an update-key success. It replaces the stored key through
 * KeyRepository.replaceKey and refreshes the service's used key only when the replaced key is the
 * one in use. Then it posts the converted key to onUpdateKey on the main thread.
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
final class UpdateKeyTask implements Runnable {

    private KeyAccess keyAccess;

    final UpdateKeyHandler handler;

    UpdateKeyTask(final UpdateKeyHandler handler, final KeyAccess keyAccess) {
        this.handler = handler;
        this.keyAccess = keyAccess;
    }

    @Override
    public final void run() {
        // ensure the session

        final Key key = KeyRepository.replaceKey(keyAccess);
        // this is the used key
        final Key useKey = KeyDao.findUsed();
        // The OtaIds are compared with equals. For example, updating a key that is not in use
        // leaves the service's current key unchanged. A null result from replaceKey also skips the
        // refresh.
        if (useKey != null && key != null && key.getOtaId().equals(useKey.getOtaId())) {
            handler.service.setUsedKey(useKey);
        }

        handler.service.mainThread.post(new Runnable() {
            @Override
            public void run() {

                handler.callback.onUpdateKey(OtaDataConverter.toOtaKey(key));
            }
        });
    }
}
