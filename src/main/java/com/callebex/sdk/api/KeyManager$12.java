/*
 * Completion handler for a sendSynthesis request whose success carries no data. An empty success
 * is forwarded to KeyManager.notifySuccess with a null result. An error goes to
 * KeyManager.reportError together with a KeyManager$12$1, which replays the request from the
 * fields captured here.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.request.OtaKeyUpdateBody;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.nfc.NfcStorage;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.api.callback.VoidCallback;

final class KeyManager$12 extends VoidCallback<GenericResponse<NfcStorage>>  {

    @Override
    public final void onEmpty()  {
        // The empty success has no value, so the result handed on is null.
        KeyManager.notifySuccess(outer, callback, null);
    }

    @Override
    public final void onError(HttpStatus status, ApiCode code)  {
        // Its Retry resends sendSynthesis with the same body and callback.
        KeyManager.reportError(outer, callback, status, code, new KeyManager$12$1(this));
    }

    /**
     * The three fields are set once here and read later by KeyManager$12$1, so a retry reuses the
     * same body and callback.
     */
    KeyManager$12(KeyManager keymanager, ApiCallback apicallback, OtaKeyUpdateBody otakeyupdatebody)  {
        super();
        outer = keymanager;
        callback = apicallback;
        payload = otakeyupdatebody;
    }

    final KeyManager outer;
    final ApiCallback callback;
    final OtaKeyUpdateBody payload;
}
