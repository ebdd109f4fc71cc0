package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Receives the failure of a call to the key server.
 */
public interface ApiErrorCallback {
    void onApiError(HttpStatus status, ApiCode apiCode);
}
