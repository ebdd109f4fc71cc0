/*
 * Adds or removes a push-event listener, keyed by an integer id.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.push.callback.PushEventListener;

public interface Push {
    boolean registerPushEvent(int id, PushEventListener listener);

    boolean unregisterPushEvent(int id);
}
