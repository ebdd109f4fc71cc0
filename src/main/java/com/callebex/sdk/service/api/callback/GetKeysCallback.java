/*
 * Receives the fetched key list; failures come through inherited onApiError.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;
import java.util.List;

public interface GetKeysCallback extends ApiErrorCallback {
    void onGetKeys(List<OtaKey> otaKeys);
}
