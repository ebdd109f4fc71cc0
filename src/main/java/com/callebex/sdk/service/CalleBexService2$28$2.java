/*
 * Retry task for enableEngine. Executing it calls the service's enableEngine again with the
 * listener's original flag and callback.
 */
package com.callebex.sdk.service;

public final class CalleBexService2$28$2 extends CalleBexService2.Task
{
    public CalleBexService2$28 listener;

    public CalleBexService2$28$2(CalleBexService2$28 listener)
    {
        super();
        this.listener = listener;
    }

    @Override
    public final void execute()
    {
        listener.this$0.enableEngine(listener.flag, listener.callback);
    }
}
