/*
 * Wraps a CalleBexService2.EventSynthesisListener as a Runnable, so that when run it asks the
 * listener's service for vehicle data with the listener's event value.
 */
package com.callebex.sdk.service;

public final class DeferredTaskRunner implements Runnable {

    public CalleBexService2.EventSynthesisListener task;

    public DeferredTaskRunner(CalleBexService2.EventSynthesisListener task) {
        this.task = task;
    }

    @Override
    public final void run() {
        CalleBexService2.EventSynthesisListener readCallback = task;
        readCallback.service.getVehicleDataOnEvent(readCallback.eventValue);
    }
}
