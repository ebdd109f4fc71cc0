/*
 * Receives the key that became current after a switch.
 */
package com.callebex.sdk.service.core.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface SwitchToKeyCallback {
    void onKeySwitched(OtaKey otaKey);
}
