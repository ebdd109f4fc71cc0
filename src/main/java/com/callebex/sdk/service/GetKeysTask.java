package com.callebex.sdk.service;

import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.database.keys.KeyRepository;

import java.util.List;

/**
 * @see Runnable
 */
final class GetKeysTask implements Runnable {

    private List keys;

    final GetKeysResultHandler owner;

    GetKeysTask(final GetKeysResultHandler owner, final List keys) {
        this.owner = owner;
        this.keys = keys;
    }

    @Override
    public final void run() {
        // ensure the session
        CalleBexService.ensureSession(owner.service);
        // keys are saved
        final List synced = KeyRepository.syncKeys(keys);
        // if the current key is filled
        if (CalleBexService.currentKey(owner.service) != null) {
            // Local data is ensured before the current key is looked up by otaId.
            CalleBexService.ensureLocalData(owner.service);
            // the used key no longer exists
            if (KeyHelper.findKey(CalleBexService.currentKey(owner.service).getOtaId(), null) == null) {
                // A current key that is gone after the sync is cleared, so the service holds no
                // removed key.
                CalleBexService.clearCurrentKey(owner.service);
            }
        }

        // Without a callback the keys are still synced but not delivered.
        if (owner.callback != null) {
            // fire the event on the main handler
            CalleBexService.mainHandler(owner.service).post(new Runnable() {
                @Override
                public void run() {
                    // The synced list is converted and delivered on the main handler.
                    owner.callback.onGetKeys(OtaDataConverter.toOtaKeyList(synced));
                }
            });
        }
    }
}
