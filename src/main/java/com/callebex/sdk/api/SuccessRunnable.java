/*
 * Posted to the main thread by KeyManager.notifySuccess, where it hands the stored data to the
 * callback's onSuccess; the raw callback type leaves the data's type unchecked.
 */
package com.callebex.sdk.api;

public final class SuccessRunnable implements Runnable {
    public KeyManager outer;
    @SuppressWarnings("rawtypes")
    public ApiCallback callback;
    public Object data;

    public SuccessRunnable(KeyManager outer, @SuppressWarnings("rawtypes") ApiCallback callback, Object data) {
        this.outer = outer;
        this.callback = callback;
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        callback.onSuccess(data);
    }
}
