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
        // The session is ensured before updateKey writes the key to storage.
        CalleBexService.ensureSession(handler.service);
        final Key key = KeyRepository.updateKey(keyAccess);

        CalleBexService.ensureLocalData(handler.service);
        // The current key is re-read from the stored used key, so it reflects storage after the
        // update.
        CalleBexService.setCurrentKey(handler.service, KeyDao.findUsed());

        CalleBexService.mainHandler(handler.service).post(new Runnable() {
            @Override
            public void run() {
                // Delivered on the main handler with the updated key.
                handler.callback.onEnableKey(OtaDataConverter.toOtaKey(key));
            }
        });
    }
}
