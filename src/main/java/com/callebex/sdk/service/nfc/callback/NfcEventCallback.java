/*
 * Receives an NFC event together with the vehicle data read with it.
 */
package com.callebex.sdk.service.nfc.callback;

import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaVehicleData;

public interface NfcEventCallback {
    void onNfcEvent(OtaEvent event, OtaVehicleData vehicleData);
}
