/*
 * Success side of authentication; failures arrive through the inherited onApiError.
 */
package com.callebex.sdk.service.api.callback;

public interface AuthenticateCallback extends ApiErrorCallback {
    void onAuthenticated();
}
