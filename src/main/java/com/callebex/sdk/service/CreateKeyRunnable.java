/*
 * Creates a key for the given KeyAccess and hands it to the creating task's callback. run first
 * calls access$1000 on the service and then builds the key through KeyRepository.createKey.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyRepository;

final class CreateKeyRunnable implements Runnable {

    final CreateKeyTask task;

    private KeyAccess owner;
    
    CreateKeyRunnable(CreateKeyTask task, KeyAccess owner) {
        this.task = task;
        this.owner = owner;
    }

    @Override
    final public void run() {

        CalleBexService2.access$1000(task.service);
        
        final Key key = KeyRepository.createKey(owner);
        
        // The key is declared final so this inner Runnable can capture it; the callback receives
        // it only after conversion with OtaDataConverter.toOtaKey, on whatever access$700 returns.
        CalleBexService2.access$700(task.service).post(new Runnable() {
            @Override
            final public void run() {
                task.callback.onCreateKey(OtaDataConverter.toOtaKey(key));
            }
        });

    }

}
