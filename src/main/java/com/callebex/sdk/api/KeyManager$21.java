/*
 * Completion handler for an enableKey request. A successful response yields one KeyAccess, which
 * is passed to KeyManager.notifySuccess. An error goes to KeyManager.reportError with a
 * KeyManager$21$2, which replays enableKey from the payload and callback held here.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.EntityCallback;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.response.ErrorKeyResponse;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class KeyManager$21 extends EntityCallback<GenericResponse<ErrorKeyResponse>>  {

    @Override
    public final void onError(HttpStatus status, ApiCode code)  {
        // Errors get a Retry that resends enableKey with this payload and callback.
        KeyManager.reportError(outer, callback, status, code, new KeyManager$21$2(this));
    }

    @Override
    public final void onEntity(KeyAccess accessUser)  {
        KeyManager.notifySuccess(outer, callback, accessUser);
    }

    /**
     * The fields are final and set only here, so every retry built from this handler sends the
     * same payload to the same callback.
     */
    KeyManager$21(KeyManager keymanager, ApiCallback apicallback, OtaKeyPayload otakeypayload)  {
        super();
        this.outer = keymanager;
        callback = apicallback;
        payload = otakeypayload;
    }

    final KeyManager outer;
    final ApiCallback callback;
    final OtaKeyPayload payload;
}
