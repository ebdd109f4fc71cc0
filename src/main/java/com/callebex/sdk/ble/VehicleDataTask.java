/*
 * Fetches the vehicle synthesis for a key and hands the result or error to a VehicleListener on
 * the manager's handler. run checks that Bluetooth is on, that the link is CONNECTED and that no
 * other collector is installed. It then installs a collector, optionally starts its timeout, and
 * queues two reads: the synthesis, which answers through onDataReceived, and the GPS position. The
 * manager's collector slot is the shared state. It blocks a second request and is emptied when the
 * collector reports a synthesis or an error. A second synthesis characteristic is read when the
 * first leaves the collector awaiting data.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.ble.gatt.DataListener;
import com.callebex.sdk.ble.gatt.operation.CharacteristicReadOperation;
import com.callebex.sdk.ble.listener.VehicleListener;
import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

/**
 * Task called to get current vehicle data.
 */
final class VehicleDataTask implements DataListener, Runnable {

    /**
     * Passed to the collector as its readGps choice.
     */
    private boolean flag;
    /**
     * When true, the collector's startReading is called right after it is installed.
     */
    private boolean withTimeout;
    private Key key;

    final VehicleListener listener;
    final BleManager manager;

    VehicleDataTask(BleManager manager, Key activeKey, boolean readGps, VehicleListener listener, boolean timeout) {
        this.manager = manager;
        this.key = activeKey;
        this.flag = readGps;
        this.listener = listener;
        this.withTimeout = timeout;
    }

    @Override
    public final void run() {
        try {
            // Verifies that bluetooth is enabled
            BleManager.checkBluetooth(manager);

            // We need a BLE connection to get vehicle data
            BleManager.checkState(manager, BluetoothState.CONNECTED, BleError.NOT_CONNECTED);

            // Another task already initiated the get vehicle data action, this one will not be executed
            if(BleManager.getSynthesisCollector(manager) != null)
                throw new BleException(BleError.OPERATION_IN_PROGRESS, "Another action to get vehicle data is on his way");

            // Defines the key we will use for this synthesis
            BleManager.setCurrentKey(manager, key);

            // Prepare the synthesis collector, and wait for a timeout notification if necessary
            BleManager.setSynthesisCollector(manager, new SynthesisCollector(key, flag, BleManager.getApiClient(manager)) {
                @Override
                public final void onSynthesis(final VehicleSynthesis synthesis) {
                    OtaLogger.log(Log.DEBUG, "BleManager", "getVehicleData -> onVehicleData");
                    // The slot is emptied before the listener is posted, so a new request can
                    // start before the listener runs.
                    BleManager.setSynthesisCollector(VehicleDataTask.this.manager, null);
                    BleManager.getHandler(VehicleDataTask.this.manager).post(new Runnable() {
                        @Override
                        public final void run() {
                            VehicleDataTask.this.listener.onVehicleSynthesis(synthesis);
                        }
                    });
                }

                @Override
                public final void onError(final BleError error) {
                    OtaLogger.log(Log.DEBUG, "BleManager", "getVehicleData -> onSynthesisError: " + error);
                    BleManager.setSynthesisCollector(VehicleDataTask.this.manager, null);
                    BleManager.getHandler(VehicleDataTask.this.manager).post(new Runnable() {
                        @Override
                        public final void run() {
                            VehicleDataTask.this.listener.onError(error);
                        }
                    });
                }
            });
            if(withTimeout)
                BleManager.getSynthesisCollector(manager).startReading();

            // Send the action to the device
            BleManager.getGattManager(manager).enqueue(new CharacteristicReadOperation(BleManager.getDevice(manager), BleUuids.bleBaseUuid, BleUuids.synthesisUuid, this));
            // The GPS read is queued after the synthesis read, so it is queued before any second
            // synthesis read that onDataReceived adds later.
            BleManager.getGattManager(manager).enqueue(new CharacteristicReadOperation(BleManager.getDevice(manager), BleUuids.bleBaseUuid, BleUuids.gpsPositionUuid, new DataListener() {
                @Override
                public final void onDataReceived(byte[] data) {
                    OtaLogger.log(Log.DEBUG, "BleManager", "GSP Position received");
                    // Looked up again because a reported synthesis or error may already have
                    // emptied the slot, and in that case the GPS bytes are ignored.
                    SynthesisCollector collector = BleManager.getSynthesisCollector(VehicleDataTask.this.manager);
                    if(collector != null)
                        collector.decodeGpsPosition(data);
                }
            }));

        } catch(BleException e) {
            // This also covers the OPERATION_IN_PROGRESS thrown when a collector is already
            // installed, and that collector stays in place.
            BleManager.reportError(manager, "getVehicleData", listener, e);
        }
    }

    @Override
    public final void onDataReceived(byte[] data) {
        OtaLogger.log(Log.DEBUG, "BleManager", "Synthesis received");
        BleManager.getSynthesisCollector(manager).decodeSynthesis(data);

        // Fetched again after decoding, because a reported synthesis or error empties the slot
        // through onSynthesis or onError.
        SynthesisCollector collector = BleManager.getSynthesisCollector(manager);
        // In case we did not received full synthesis, we need to read another characteristic
        if(collector != null && collector.isAwaitingGps())
            BleManager.getGattManager(manager).enqueue(new CharacteristicReadOperation(BleManager.getDevice(manager), BleUuids.bleBaseUuid, BleUuids.secondSynthesisUuid, new DataListener() {
                @Override
                public final void onDataReceived(byte[] data) {
                    OtaLogger.log(Log.DEBUG, "BleManager", "Synthesis 2 received");
                    BleManager.getSynthesisCollector(VehicleDataTask.this.manager).decodeSynthesis(data);
                }
            }));
    }

}
