/*
 * Runs on the database executor after a get-key success. It saves the key through
 * KeyRepository.saveKey and, when there is a callback, posts the converted key to it on the main
 * thread. The service's used key is not touched here.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyRepository;

/**
 * @see Runnable
 */
final class GetKeyTask implements Runnable {

    private KeyAccess keyAccess;

    final GetKeyHandler handler;

    GetKeyTask(final GetKeyHandler handler, final KeyAccess keyAccess) {
        this.handler = handler;
        this.keyAccess = keyAccess;
    }

    @Override
    public final void run() {
        final Key key = KeyRepository.saveKey(keyAccess);

        // The key is saved even when there is no callback; only the notification is skipped.
        if (handler.callback != null) {
            handler.service.mainThread.post(new Runnable() {
                @Override
                public void run() {
                    handler.callback.onGetKey(OtaDataConverter.toOtaKey(key));
                }
            });
        }
    }
}
