/*
 * Delivers the list of locally stored keys to the parent's DataLoader.onDataLoaded when the task
 * posted through access$700 runs.
 */
package com.callebex.sdk.service;

import java.util.List;

public final class CalleBexService2$43$4 implements Runnable
{
    public CalleBexService2$43 parent;
    public List localKeys;

    public CalleBexService2$43$4(CalleBexService2$43 parent, List list)
    {
        this.parent = parent;
        localKeys = list;
    }

    @Override
    public final void run()
    {
        parent.loader.onDataLoaded(localKeys);
    }
}
