package com.callebex.sdk.api;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.callback.ModelCallback;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.KeyContainerResponse;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class KeyManager$1 extends ModelCallback<GenericResponse<KeyContainerResponse>>  {

    @Override
    public final void onModel(KeyAccess model)  {
        // The KeyAccess model becomes the result sent through notifySuccess.
        KeyManager.notifySuccess(outer, callback, model);
    }

    @Override
    public final void onError(HttpStatus status, ApiCode code)  {
        // Errors go to reportError with a Retry that calls endKey again using this payload and
        // callback, so a retry resends the same request.
        KeyManager.reportError(outer, callback, status, code, new KeyManager$1$3(this));
    }

    KeyManager$1(KeyManager keymanager, ApiCallback apicallback, OtaKeyPayload otakeypayload)  {
        super();
        outer = keymanager;
        callback = apicallback;
        payload = otakeypayload;
    }

    final KeyManager outer;
    final ApiCallback callback;
    final OtaKeyPayload payload;
}
