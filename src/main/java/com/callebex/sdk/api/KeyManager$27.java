/*
 * Completion handler for an updateKey request. The KeyAccess delivered by onDevice is passed
 * unchanged to KeyManager.notifySuccess. An error goes to KeyManager.reportError together with a
 * KeyManager$27$1, which calls updateKey again on the same KeyManager with the payload and
 * callback kept here.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.DeviceCallback;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.KeyHolderResponse;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class KeyManager$27 extends DeviceCallback<GenericResponse<KeyHolderResponse>>  {

    @Override
    public final void onError(HttpStatus status, ApiCode code)  {
        // Errors get a Retry that resends updateKey with this payload and callback.
        KeyManager.reportError(outer, callback, status, code, new KeyManager$27$1(this));
    }

    @Override
    public final void onDevice(KeyAccess keyaccess)  {
        KeyManager.notifySuccess(outer, callback, keyaccess);
    }

    /**
     * The payload is stored only for the retry path; onDevice never reads it.
     */
    KeyManager$27(KeyManager keymanager, ApiCallback apicallback, OtaKeyPayload otakeypayload)  {
        super();
        outer = keymanager;
        callback = apicallback;
        payload = otakeypayload;
    }

    final KeyManager outer;
    final ApiCallback callback;
    final OtaKeyPayload payload;
}
