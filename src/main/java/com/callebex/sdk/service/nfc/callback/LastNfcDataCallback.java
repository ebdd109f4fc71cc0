/*
 * Gets either the last state and vehicle data read over NFC, or an NfcError.
 */
package com.callebex.sdk.service.nfc.callback;

import com.callebex.sdk.service.nfc.enumerator.NfcError;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaVehicleData;

public interface LastNfcDataCallback {
    void onNfcLastData(OtaState state, OtaVehicleData vehicleData);

    void onNfcError(NfcError error);
}
