/*
 * Background step of key creation: run builds a Key from the received KeyAccess through
 * KeyRepository on the executor thread, then posts a runnable to the main thread that converts the
 * key and hands it to the create-key callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyRepository;

/**
 * Create a new Key and inform the callback
 */
public final class CreateKeyTask implements Runnable {
    public final CreateKeyApiCallback parent;
    public KeyAccess owner;

    public CreateKeyTask(CreateKeyApiCallback parent, KeyAccess ucr) {
        this.parent = parent;
        owner = ucr;
    }

    @Override
    public final void run() {
        // key is final so the posted runnable can capture it; the conversion runs later, on the
        // main thread.
        final Key key = KeyRepository.createKey(owner);
        // post result to the callback
        parent.service.mainThread.post(
                new Runnable() {
                    @Override
                    public void run() {
                        parent.callback.onCreateKey(OtaDataConverter.toOtaKey(key));
                    }
                }
        );
    }
}
