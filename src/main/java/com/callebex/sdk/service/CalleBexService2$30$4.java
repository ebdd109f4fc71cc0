/*
 * Retry task for disableEngine. Executing it calls the service's disableEngine again with the
 * listener's original flag and callback.
 */
package com.callebex.sdk.service;

public final class CalleBexService2$30$4 extends CalleBexService2.Task
{
    public CalleBexService2$30 listener;

    public CalleBexService2$30$4(CalleBexService2$30 listener)
    {
        super();
        this.listener = listener;
    }

    @Override
    public final void execute()
    {
        listener.this$0.disableEngine(listener.flag, listener.callback);
    }
}
