/*
 * Receives either an HTTP status with an API code on failure, or the typed result on success.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

public interface ApiCallback<T> {
    void onError(HttpStatus status, ApiCode code);

    void onSuccess(T data);
}
