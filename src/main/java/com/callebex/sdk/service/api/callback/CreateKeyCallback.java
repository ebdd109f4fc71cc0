/*
 * Receives the created key on success; failures come through onApiError.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface CreateKeyCallback extends ApiErrorCallback {
    void onCreateKey(OtaKey otaKey);
}
