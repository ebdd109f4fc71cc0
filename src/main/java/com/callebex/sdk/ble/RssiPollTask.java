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
        // When not connected, the timeout executor is shut down, the listener gets NOT_CONNECTED,
        // and no read is queued.
        if(BleManager.getState(manager).get() != BluetoothState.CONNECTED) {
            BleManager.getTimeoutExecutor(manager).shutdown();
            BleManager.getRssiListener(manager).onError(BleError.NOT_CONNECTED);
        } else if(BleManager.isPollingEnabled(manager)) {
            // Pending stays false while a read is outstanding and is set back to true when the
            // value arrives.
            BleManager.setRssiPending(manager, false);
            BleManager.getGattQueue(manager).add(new GattReadRssiOperation(BleManager.getGatt(manager), this));
        }
    }

    /**
     * The int delivered here is passed on as the RSSI, and the second argument is the last stored
     * RSSI.
     */
    @Override
    public final void onMtuChanged(int mtu) {
        BleManager.setRssiPending(manager, true);
        BleManager.getMainHandler(manager).post(new Runnable() {
            final int rssi = mtu;
            @Override
            public final void run() {
                BleManager.getRssiListener(manager).onResult(rssi, BleManager.getLastRssi(manager));
            }
        });
    }

}
