package com.callebex.sdk.service;

public final class DeferredTaskRunner implements Runnable {

    public CalleBexService.SynthesisReadCallback task;

    public DeferredTaskRunner(CalleBexService.SynthesisReadCallback task) {
        this.task = task;
    }

    @Override
    public final void run() {
        CalleBexService.SynthesisReadCallback readCallback = task;
        // The event value is read when this runs, not when the runner is built.
        CalleBexService.access$2400(readCallback.service, CalleBexService.SynthesisReadCallback.getEventValue(readCallback));
    }
}
