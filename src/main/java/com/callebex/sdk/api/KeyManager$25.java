/*
 * Completion handler for a createKey request. The KeyAccess from a successful response goes
 * straight to KeyManager.notifySuccess. An error goes to KeyManager.reportError together with a
 * KeyManager$25$5, which calls createKey again on the same KeyManager with the payload and
 * callback kept here.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.ObjectCallback;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.model.response.KeyAccessResponse;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class KeyManager$25 extends ObjectCallback<GenericResponse<KeyAccessResponse>>  {

    @Override
    public final void onObject(KeyAccess keyaccess)  {
        KeyManager.notifySuccess(outer, callback, keyaccess);
    }

    @Override
    public final void onError(HttpStatus status, ApiCode code)  {
        // Errors get a Retry that resends createKey with this payload and callback.
        KeyManager.reportError(outer, callback, status, code, new KeyManager$25$5(this));
    }

    /**
     * The payload is kept only so that a retry can resend it; the success path does not read it.
     */
    KeyManager$25(KeyManager keymanager, ApiCallback apicallback, OtaKeyPayload otakeypayload)  {
        super();
        outer = keymanager;
        callback = apicallback;
        payload = otakeypayload;
    }

    final KeyManager outer;
    final ApiCallback callback;
    final OtaKeyPayload payload;
}
