/*
 * Makes the key with the given OtaId the used one. This only happens when that key is found and
 * enabled: the previous used key is unmarked and saved, then the chosen key is marked and saved.
 * The service drops its Bluetooth link if it already had a used key and takes the new key. The
 * callback receives the outcome on the main thread through SwitchToKeyPost.
 */
package com.callebex.sdk.service;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.response.OtaKey;

/**
 * @see Runnable
 */
final class SwitchToKeyTask implements Runnable {

    final SwitchToKeyCallback callback;

    private OtaKey key;

    private CalleBexService2 service;

    SwitchToKeyTask(final CalleBexService2 service, final OtaKey key, final SwitchToKeyCallback callback) {
        this.service = service;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Key selected = KeyHelper.findKey(key.getOtaId(), null);

        // A missing or disabled key leaves every stored flag unchanged and is turned into null,
        // which is what the callback receives.
        if (selected != null && selected.isEnabled()) {
            Key previous = KeyDao.findUsed();

            if (previous != null) {
                previous.setUsed(false);
                previous.save();
            }

            selected.setUsed(true);
            selected.save();
        } else {
            selected = null;
        }

        final Key useKey = selected;

        if (useKey == null) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "Key has not been found or is not yet enabled!");
        } else {
            // killBluetooth runs only when a key was already in use, and it runs before setUsedKey
            // replaces that key.
            if (service.mUsedKey != null) {
                service.killBluetooth();
            }
            service.setUsedKey(useKey);
        }

        if (callback != null) {
            // The last argument records whether the service now has a used key. After a failed
            // switch it is still true if a key was in use before.
            service.log("switchToKey", "OtaId:" + key.getOtaId(), CalleBexService2.LogSource.EXTERNAL, "onKeyUsed", "", service.mUsedKey != null);
            service.mainThread.post(new SwitchToKeyPost(this, useKey));
        }
    }
}
