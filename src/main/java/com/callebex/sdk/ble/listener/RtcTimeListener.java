package com.callebex.sdk.ble.listener;

import com.callebex.sdk.csm.RtcTime;

/**
 * Offers onRtcFailed in addition to the inherited onError(BleError).
 */
public interface RtcTimeListener extends ErrorListener
{
    /**
     * Return the RtcTime when it has been read
     *
     * @param rtcTime the rtc time received
     */
    void onRtcTimeReceived(final RtcTime rtcTime);

    /**
     * When there is a problem with Rtc time
     */
    void onRtcFailed();
}
