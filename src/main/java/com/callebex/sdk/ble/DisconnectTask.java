/*
 * Handles a disconnect request. It first checks that Bluetooth is on and that the link is neither
 * scanning nor disconnected. It then ends any pending connection or running action, stops RSSI
 * polling, stores the caller's listener as the disconnect listener, queues a GATT disconnect and
 * marks the state DISCONNECTING. Listener calls are posted to the manager's handler instead of
 * running on this thread. If a check fails, the manager's disconnect is called and the caller's
 * listener, if any, gets the error.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.ble.gatt.operation.GattDisconnectOperation;
import com.callebex.sdk.ble.listener.SimpleListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

final class DisconnectTask implements Runnable {

    private SimpleListener callback;

    final BleManager manager;

    DisconnectTask(BleManager manager, SimpleListener callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // Verifies that bluetooth is enabled
            BleManager.checkBluetooth(manager);

            // We need a BLE connection to disconnect
            BleManager.checkStateNot(manager, BluetoothState.SCANNING, BleError.NOT_CONNECTED);
            BleManager.checkStateNot(manager, BluetoothState.DISCONNECTED, BleError.NOT_CONNECTED);

            // A connection still being set up gets OPERATION_ABORTED with the current RSSI, and
            // its status listener is then removed from the manager.
            if(BleManager.getStateReference(manager).get() == BluetoothState.CONNECTING)
                // Abort the pending connection attempt
                BleManager.getHandler(manager).post(new Runnable() {
                    @Override
                    public final void run() {
                        BleManager.getStatusListenerOrDefault(DisconnectTask.this.manager).onError(BleManager.getRssi(DisconnectTask.this.manager), BleError.OPERATION_ABORTED);
                        BleManager.clearStatusListener(DisconnectTask.this.manager);
                    }
                });

            manager.stopRssiPolling();

            // A disconnection is already in progress: clear the pending operations and abort the current action
            if(BleManager.getActionInProgress(manager).get()) {
                // Queued GATT work is cancelled before the disconnect is queued. The action
                // callback then gets OPERATION_ABORTED with hasEvents false and is unset.
                BleManager.getGattManager(manager).cancelAll();
                BleManager.getHandler(manager).post(new Runnable() {
                    @Override
                    public final void run() {
                        BleManager.getActionCallbackOrDefault(DisconnectTask.this.manager).onActionFailed(BleError.OPERATION_ABORTED, false);
                        BleManager.setActionCallback(DisconnectTask.this.manager, null);
                    }
                });
            }

            BleManager.setDisconnectListener(manager, callback);
            // The in-progress flag is cleared here at once, while the action callback is told only
            // later, when the handler runs the posted Runnable.
            BleManager.getActionInProgress(manager).set(false);

            // Register it into the operation queue
            GattDisconnectOperation operation = new GattDisconnectOperation(BleManager.getDevice(manager));
            BleManager.getGattManager(manager).enqueue(operation);
            BleManager.updateState(manager, BluetoothState.DISCONNECTING);

        } catch(final BleException e) {
            OtaLogger.log(Log.WARN, "BleManager", "disconnect :: Error during disconnection because " + e.getError() + ", with message: " + e.getMessage());
            manager.disconnect();
            // The callback given to this task is told of the error on the main thread.
            if (callback != null) {
                BleManager.getHandler(manager).post(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onError(e.getError());
                    }
                });
            }
        }
    }

}
