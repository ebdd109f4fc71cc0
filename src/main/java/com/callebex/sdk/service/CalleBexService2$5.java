/*
 * ApiCallback for a generate-tokens request. On success it casts the result to KeyAccess and runs
 * CalleBexService2$5$2 on the executor from access$1100, which stores the key and notifies the
 * caller. On error it forwards the GenerateTokensCallback, HTTP status and API code to access$900.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

public final class CalleBexService2$5 implements ApiCallback
{
    public final CalleBexService2 this$0;
    public final GenerateTokensCallback callback;

    public CalleBexService2$5(CalleBexService2 service, GenerateTokensCallback generatetokenscallback)
    {
        this$0 = service;
        callback = generatetokenscallback;
    }

    @Override
    public final void onSuccess(Object obj)
    {
        KeyAccess keyAccess = (KeyAccess) obj;
        CalleBexService2.access$1100(this$0).execute(new CalleBexService2$5$2(this, keyAccess));
    }

    @Override
    public final void onError(HttpStatus httpstatus, ApiCode apicode)
    {
        CalleBexService2.access$900(this$0, callback, httpstatus, apicode);
    }
}
