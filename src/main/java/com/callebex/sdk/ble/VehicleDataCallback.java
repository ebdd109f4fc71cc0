/*
 * Synthesis collector built from a key alone. Its onSynthesis and onError only write a debug line
 * and drop what they receive.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Default listener for the synthesis.
 */
final class VehicleDataCallback extends SynthesisCollector {

    private BleManager manager;

    VehicleDataCallback(BleManager manager, Key key) {
        // Only the key reaches the parent constructor. No GPS flag or API client is given, unlike
        // the collector VehicleDataTask installs.
        super(key);
        this.manager = manager;
    }

    @Override
    public final void onSynthesis(VehicleSynthesis vehicleSynthesis) {
        OtaLogger.log(Log.DEBUG, "BleManager", "VehicleData::onVehicleData dropped event");
    }

    @Override
    public final void onError(BleError bleError) {
        OtaLogger.log(Log.DEBUG, "BleManager", "VehicleData::onSynthesisError " + bleError + " dropped event");
    }

}
