/*
 * Delivers the result of a key switch: it converts the chosen key to an OtaKey and passes it to
 * the parent's SwitchToKeyCallback.onKeySwitched.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.database.Key;

public final class CalleBexService2$36$5 implements Runnable
{
    public CalleBexService2$36 parent;
    /**
     * Null when the requested key was missing or disabled; it is still converted and passed on.
     */
    public Key key;

    public CalleBexService2$36$5(CalleBexService2$36 parent, Key key)
    {
        this.parent = parent;
        this.key = key;
    }

    @Override
    public final void run()
    {
        parent.callback.onKeySwitched(OtaDataConverter.toOtaKey(key));
    }
}
