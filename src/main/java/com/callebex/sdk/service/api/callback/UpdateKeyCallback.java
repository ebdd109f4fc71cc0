/*
 * Receives the updated key on success; failures come through onApiError.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface UpdateKeyCallback extends ApiErrorCallback {
    void onUpdateKey(OtaKey otaKey);
}
