/*
 * Receives the ended key on success; failures come through onApiError.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface EndKeyCallback extends ApiErrorCallback {
    void onEndKey(OtaKey otaKey);
}
