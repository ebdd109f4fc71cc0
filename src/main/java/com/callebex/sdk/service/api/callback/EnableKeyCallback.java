/*
 * Receives the enabled key on success; failures come through onApiError.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface EnableKeyCallback extends ApiErrorCallback {
    void onEnableKey(OtaKey otaKey);
}
