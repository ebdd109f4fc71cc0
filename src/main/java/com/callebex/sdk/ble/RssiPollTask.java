/*
 * Each run checks the link. When it is not CONNECTED, the RSSI executor is shut down and the RSSI
 * listener gets NOT_CONNECTED. Otherwise a read-RSSI GATT operation is queued, but only while the
 * manager's idle flag shows no earlier read outstanding. That flag is cleared on queueing and set
 * again when onMtuChanged delivers the result. Its integer is posted to the RSSI listener as the
 * RSSI, together with the manager's transmit power.
 */
package com.callebex.sdk.ble;

import com.callebex.sdk.ble.gatt.MtuListener;
import com.callebex.sdk.ble.gatt.operation.GattReadRssiOperation;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

/**
 * Schedules a RSSI polling for this device.
 */
final class RssiPollTask implements MtuListener, Runnable {

    final BleManager manager;

    RssiPollTask(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if(BleManager.getStateReference(manager).get() != BluetoothState.CONNECTED) {
            BleManager.getRssiExecutor(manager).shutdown();
            BleManager.getRssiListenerOrDefault(manager).onError(BleError.NOT_CONNECTED);
        } else if(BleManager.isRssiIdle(manager)) {
            BleManager.setRssiIdle(manager, false);
            BleManager.getGattManager(manager).enqueue(new GattReadRssiOperation(BleManager.getDevice(manager), this));
        }
    }

    @Override
    public final void onMtuChanged(int mtu) {
        BleManager.setRssiIdle(manager, true);
        BleManager.getHandler(manager).post(new Runnable() {
            final int rssi = mtu;
            @Override
            public final void run() {
                BleManager.getRssiListenerOrDefault(manager).onResult(rssi, BleManager.getTxPower(manager));
            }
        });
    }

}
