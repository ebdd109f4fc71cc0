/*
 * Completion handler for a fetchKey request. The single KeyAccess delivered by onRecord is
 * forwarded to KeyManager.notifySuccess. An error goes to KeyManager.reportError with a
 * KeyManager$3$3, which replays fetchKey with the same payload and callback.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.RecordCallback;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.SingleKeyResponse;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class KeyManager$3 extends RecordCallback<GenericResponse<SingleKeyResponse>>  {

    @Override
    public final void onRecord(KeyAccess keyaccess)  {
        KeyManager.notifySuccess(outer, callback, keyaccess);
    }

    @Override
    public final void onError(HttpStatus status, ApiCode code)
    {
        // A new Retry is made for each error and reads this handler's fields when it runs, so
        // fetchKey is replayed unchanged.
        KeyManager.reportError(outer, callback, status, code, new KeyManager$3$3(this));
    }

    KeyManager$3(KeyManager keymanager, ApiCallback apicallback, OtaKeyPayload otakeypayload)  {
        super();
        outer = keymanager;
        callback = apicallback;
        payload = otakeypayload;
    }

    final KeyManager outer;
    final ApiCallback callback;
    final OtaKeyPayload payload;
}
