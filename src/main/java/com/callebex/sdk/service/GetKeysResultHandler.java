/*
 * Handles the server reply to a get-keys request for CalleBexService2. A non-empty key list goes
 * to a SaveKeysRunnable on the service's databaseExecutor, which syncs storage and answers the
 * callback. An empty or null list removes every stored Key, calls killBluetooth() and reports an
 * empty list at once. Errors are passed to the service's dispatchApiFailure along with the same
 * callback.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.util.ArrayList;
import java.util.List;

public final class GetKeysResultHandler implements ApiCallback {

    public final CalleBexService2 service;

    public final GetKeysCallback callback;

    public GetKeysResultHandler(CalleBexService2 service, GetKeysCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object object) {

        List keys = (List) object;

        // Non-empty results are stored on the databaseExecutor. A null list is treated as
        // empty and clears local keys.
        if (keys != null && !keys.isEmpty()) {
            service.databaseExecutor.execute(new SaveKeysRunnable(this, keys));
        } else {

            // No keys returned: delete all the keys in the local database
            List<Key> keysToDelete = new Select().from(Key.class).execute();

            if (keysToDelete != null && !keysToDelete.isEmpty()) {
                for (Key key : keysToDelete) {
                    KeyHelper.deleteKey(key);
                }
            }

            service.killBluetooth();

            if (callback != null) {
                // Unlike the non-empty path, this callback runs on the thread that called
                // onSuccess, with no post to mainThread.
                callback.onGetKeys(new ArrayList<>());
            }
        }
    }

    @Override
    public final void onError(HttpStatus status, ApiCode error) {
        service.dispatchApiFailure(callback, status, error);
    }
}
