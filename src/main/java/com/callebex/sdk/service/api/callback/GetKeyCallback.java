/*
 * Receives one fetched key; failures come through the inherited onApiError.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface GetKeyCallback extends ApiErrorCallback {
    void onGetKey(OtaKey otaKey);
}
