/*
 * Runnable that deletes a locally stored key and reports the result on the main thread. run looks
 * the key up by keyRef's OTA id and deletes it through KeyHelper when found. It then posts the
 * converted result to the KeyCallbackTask's callback through that task's service mainThread.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.core.convert.OtaDataConverter;

/**
 * Ends the locally stored key and notifies the end key callback with the result
 */
public final class EndKeyRunnable implements Runnable {

    public final KeyCallbackTask service;
    public KeyAccess keyRef;

    public EndKeyRunnable(final KeyCallbackTask service, final KeyAccess keyRef) {
        this.service = service;
        this.keyRef = keyRef;
    }

    @Override
    public final void run() {
        Key found = KeyDao.findById(keyRef.getOtaId());
        // When no key has that id, nothing is deleted and keyEnded is null, yet the callback is
        // still posted with the conversion of null.
        final Key keyEnded = found == null ? null : KeyHelper.deleteKey(found);

        if (service.callback != null) {
            // The callback runs on the main thread, not on the thread executing this runnable.
            // keyEnded is final so the posted Runnable can capture it, and service.callback is
            // read again when the post runs.
            service.service.mainThread.post(new Runnable() {
                @Override
                public final void run() {
                    service.callback.onEndKey(OtaDataConverter.toOtaKey(keyEnded));
                }
            });
        }

    }

}
