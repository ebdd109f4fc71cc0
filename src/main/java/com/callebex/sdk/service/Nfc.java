package com.callebex.sdk.service;

import com.callebex.sdk.service.nfc.callback.LastNfcDataCallback;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;

/**
 * <p>The Nfc Package gives access to a few NFC methods.</p>
 *
 */
public interface Nfc {

    /**
     * Allows the phone to catch NFC event from CalleBex device
     * @param nfcEvent intent
     * @param callback Nfc Event
     * @return status of the callback configuration: true means OK, caller will receive an event.
     * False means NOK.
     */
    boolean registerNfcEvent(int nfcEvent, NfcEventCallback callback);

    /**
     * Unregister from NFC events
     * @param nfcEvent to unregister
     * @return status of the callback deregistration: true means OK, caller will not receive any
     * event anymore. False means NOK.
     */
    boolean unregisterNfcEvent(int nfcEvent);

    /**
     * Enable or disable NFC
     */
    void setNfcEnabled(boolean isEnable);

    /**
     * Returns Last OtaNfcData catched
     * @param callback OtaNfcData response
     */
    void getLastNfcData(LastNfcDataCallback callback);
}
