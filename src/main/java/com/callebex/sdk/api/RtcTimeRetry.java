/*
 * Calls fetchRtcTime again with the timestamp, data and callback kept by its RtcTimeCallback.
 */
package com.callebex.sdk.api;

public final class RtcTimeRetry implements KeyManager.Retry {
    public RtcTimeCallback outer;

    public RtcTimeRetry(RtcTimeCallback outer) {
        this.outer = outer;
    }

    @Override
    public void retry() {
        outer.outer.fetchRtcTime(outer.timestamp, outer.data, outer.callback);
    }
}
