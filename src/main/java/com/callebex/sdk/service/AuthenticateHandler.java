/*
 * Turns one API call's outcome into calls on an AuthenticateCallback. A failure goes through
 * CalleBexService.notifyError with the stored service. A success calls onAuthenticated and ignores
 * whatever the response carried.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * @see ApiCallback
 */
final class AuthenticateHandler implements ApiCallback {

    private AuthenticateCallback callback;

    private CalleBexService service;

    AuthenticateHandler(final CalleBexService service, final AuthenticateCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onError(final HttpStatus status, final ApiCode code) {
        // The service, callback, status and code are all passed on, so notifyError alone decides
        // what the caller sees on failure.
        CalleBexService.notifyError(service, callback, status, code);
    }

    @Override
    public final void onSuccess(final Object obj) {
        // When no callback was given, a success is dropped without any notice.
        if (callback != null) {
            callback.onAuthenticated();
        }
    }
}
