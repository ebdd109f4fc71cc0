/*
 * Reads the software-version characteristic and reports two version numbers to a MeasureListener
 * on the manager's handler. run needs a CONNECTED link and otherwise passes the BleException to
 * reportError. The queued read answers through onDataReceived.
 */
package com.callebex.sdk.ble;

import com.callebex.sdk.ble.gatt.DataListener;
import com.callebex.sdk.ble.gatt.operation.CharacteristicReadOperation;
import com.callebex.sdk.ble.listener.MeasureListener;
import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

final class SoftwareVersionTask implements DataListener, Runnable {

    final MeasureListener listener;

    private BleManager manager;

    SoftwareVersionTask(BleManager manager, MeasureListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // We need a BLE connection to read a characteristic
            BleManager.checkState(manager, BluetoothState.CONNECTED, BleError.NOT_CONNECTED);

            // Send the action to the device
            BleManager.getGattManager(manager).enqueue(new CharacteristicReadOperation(BleManager.getDevice(manager), BleUuids.bleBaseUuid, BleUuids.softwareVersionUuid, this));

        } catch(BleException e) {
            BleManager.reportError(manager, "readSoftwareVersions", listener, e);
        }
    }

    @Override
    public final void onDataReceived(byte[] data) {
        // The first four bytes hold two versions of two bytes each. Data shorter than four bytes
        // makes arraycopy throw.
        byte[] rData1 = new byte[2];
        byte[] rData2 = new byte[2];

        System.arraycopy(data, 0, rData1, 0, 2);
        System.arraycopy(data, 2, rData2, 0, 2);

        // Major byte plus minor byte as tenths
        final float v1 = (rData1[0] & 0xFF) + (rData1[1] & 0xFF) / 10f;
        final float v2 = (rData2[0] & 0xFF) + (rData2[1] & 0xFF) / 10f;
        BleManager.getHandler(manager).post(new Runnable() {
            public final void run() {
                if(listener != null)
                    listener.onMeasured(v1, v2);
            }
        });
    }

}
