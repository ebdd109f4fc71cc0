/*
 * Receives a push payload, or on failure the same payload with its transport status and API code.
 */
package com.callebex.sdk.service.push.callback;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.response.OtaPushData;

public interface PushEventListener {
    void onPushEvent(OtaPushData pushData);

    void onPushError(OtaPushData pushData, HttpStatus status, ApiCode apiCode);
}
