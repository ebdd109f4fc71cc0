/*
 * Main-thread step of SwitchToKeyTask: it converts the chosen key and passes it to the task's
 * callback. The key is null when the switch did not happen, and that null goes to the converter.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;

/**
 * @see Runnable
 */
final class SwitchToKeyPost implements Runnable {

    private SwitchToKeyTask owner;

    private Key selected;

    SwitchToKeyPost(final SwitchToKeyTask owner, final Key selected) {
        this.owner = owner;
        this.selected = selected;
    }

    @Override
    public final void run() {
        owner.callback.onKeySwitched(OtaDataConverter.toOtaKey(selected));
    }
}
