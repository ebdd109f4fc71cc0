/*
 * Receives the key with updated tokens; failures come through onApiError.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface GenerateTokensCallback extends ApiErrorCallback {
    void onTokensUpdated(OtaKey otaKey);
}
