/*
 * ApiCallback for an update-key request. On success it casts the result to KeyAccess and runs
 * CalleBexService2$7$1 on the executor from access$1100. On error it forwards the
 * UpdateKeyCallback, HTTP status and API code to access$900.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

public final class CalleBexService2$7 implements ApiCallback
{
    public final CalleBexService2 this$0;
    public final UpdateKeyCallback callback;

    public CalleBexService2$7(CalleBexService2 service, UpdateKeyCallback updatekeycallback)
    {
        this$0 = service;
        callback = updatekeycallback;
    }

    @Override
    public final void onSuccess(Object obj)
    {
        KeyAccess keyAccess = (KeyAccess) obj;
        CalleBexService2.access$1100(this$0).execute(new CalleBexService2$7$1(this, keyAccess));
    }

    @Override
    public final void onError(HttpStatus httpstatus, ApiCode apicode)
    {
        CalleBexService2.access$900(this$0, callback, httpstatus, apicode);
    }
}
