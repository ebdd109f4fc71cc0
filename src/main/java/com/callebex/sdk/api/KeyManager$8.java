/*
 * Completion handler for a getKeys request. A successful response gives a list of KeyAccess, which
 * is passed whole to KeyManager.notifySuccess. An error goes to KeyManager.reportError with a
 * KeyManager$8$4. Only the callback is stored, because getKeys takes no other argument.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.ItemsCallback;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.KeyListResponse;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.util.List;

final class KeyManager$8 extends ItemsCallback<GenericResponse<KeyListResponse>>  {

    @Override
    public final void onError(HttpStatus status, ApiCode code)  {
        // The Retry calls getKeys again with the same callback.
        KeyManager.reportError(outer, callback, status, code, new KeyManager$8$4(this));
    }

    @Override
    public final void onItems(List<KeyAccess> list) {
        // The list is handed on exactly as received, with no filtering or reordering here.
        KeyManager.notifySuccess(outer, callback, list);
    }

    KeyManager$8(KeyManager keymanager, ApiCallback apicallback)  {
        super();
        outer = keymanager;
        callback = apicallback;
    }

    final KeyManager outer;
    final ApiCallback callback;
}
