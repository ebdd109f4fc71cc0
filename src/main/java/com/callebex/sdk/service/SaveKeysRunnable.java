package com.callebex.sdk.service;

import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.database.keys.KeyRepository;

import java.util.List;

public final class SaveKeysRunnable implements Runnable {

    public final GetKeysResultHandler parent;

    public List keys;

    public SaveKeysRunnable(GetKeysResultHandler parent, List keys) {
        this.parent = parent;
        this.keys = keys;
    }

    @Override
    public final void run() {
        CalleBexService.access$1000(parent.service);
        // Final so the posted runnable reports exactly the keys that syncKeys returned.
        final List savedKeys = KeyRepository.syncKeys(keys);

        if (CalleBexService.access$200(parent.service) != null) {
            CalleBexService.access$300(parent.service);

            Key key = KeyHelper.findKey(
                    CalleBexService.access$200(parent.service).getOtaId(),
                    null
            );
            // access$400 runs only when access$200 is set and no stored key matches its otaId
            // after the sync.
            if (key == null) {
                CalleBexService.access$400(parent.service);
            }
        }

        if (parent.callback != null) {
            CalleBexService.access$700(parent.service).post(new Runnable() {
                @Override
                public final void run() {
                    parent.callback.onGetKeys(OtaDataConverter.toOtaKeyList(savedKeys));
                }
            });
        }
    }
}
