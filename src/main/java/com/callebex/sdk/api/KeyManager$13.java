/*
 * Completion handler for a sendActions request. An empty success reaches KeyManager.notifySuccess
 * with a null result. An error reaches KeyManager.reportError with a KeyManager$13$2, which
 * resends the same actions body with the same callback.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.ble.BleManager;
import com.callebex.sdk.api.request.ActionsBody;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.api.callback.EmptyCallback;

final class KeyManager$13 extends EmptyCallback<GenericResponse<BleManager>>  {

    @Override
    public final void onEmpty()  {
        KeyManager.notifySuccess(outer, callback, null);
    }

    @Override
    public final void onError(HttpStatus status, ApiCode code)  {
        // A new Retry is built for each error; it holds this handler rather than copies of its
        // fields.
        KeyManager.reportError(outer, callback, status, code, new KeyManager$13$2(this));
    }

    KeyManager$13(KeyManager keymanager, ApiCallback apicallback, ActionsBody actionsbody)  {
        super();
        outer = keymanager;
        callback = apicallback;
        actions = actionsbody;
    }

    final KeyManager outer;
    final ActionsBody actions;
    final ApiCallback callback;
}
