/*
 * Runs on the database executor after a generate-tokens success. It refreshes the stored key
 * through KeyRepository.refreshKey and loads the key marked as used into the service. Then it
 * posts the converted key to onTokensUpdated on the main thread.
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
final class GenerateTokensTask implements Runnable {

    private KeyAccess keyAccess;

    final GenerateTokensHandler handler;

    GenerateTokensTask(final GenerateTokensHandler handler, final KeyAccess keyAccess) {
        this.handler = handler;
        this.keyAccess = keyAccess;
    }

    @Override
    public final void run() {
        // ensure the session
        // refreshKey stores the new tokens before the current key is reloaded.
        final Key key = KeyRepository.refreshKey(keyAccess);
        // This happens before the post, so when onTokensUpdated runs the service already holds the
        // refreshed used key.
        handler.service.setUsedKey(KeyDao.findUsed());

        handler.service.mainThread.post(new Runnable() {
            @Override
            public void run() {
                handler.callback.onTokensUpdated(OtaDataConverter.toOtaKey(key));
            }
        });
    }
}
