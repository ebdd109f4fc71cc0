package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.ble.listener.CompletionListener;
import com.callebex.sdk.ble.listener.StatusListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

/**
 * Task called to initiate a bluetooth connection to the car.
 */
final class ConnectTask implements CompletionListener, Runnable {

    private BleManager manager;
    final StatusListener listener;

    ConnectTask(BleManager manager, StatusListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    /**
     * Checks run in order and the first failing one wins. Any BleException is posted to the
     * listener on the main handler with id -1, and no connection is attempted.
     */
    @Override
    public final void run() {
        try {
            // Verifies that bluetooth is enabled
            BleManager.checkBluetooth(manager);

            // We need a disconnected GATT to initiate a connection
            BleManager.checkStateNot(manager, BluetoothState.CONNECTED, BleError.ALREADY_CONNECTED);
            // CONNECTING and SCANNING both report OPERATION_IN_PROGRESS, so the listener cannot
            // tell which one blocked the connection.
            BleManager.checkStateNot(manager, BluetoothState.CONNECTING, BleError.OPERATION_IN_PROGRESS);
            BleManager.checkStateNot(manager, BluetoothState.SCANNING, BleError.OPERATION_IN_PROGRESS);

            if(BleManager.getDevice(manager) == null)
                // If GATT is currently being disconnected, we need to wait for it
                BleManager.restartScanning(manager, this);
            else
                // Gatt is already disconnected, we can initiate connection
                BleManager.connectDevice(manager, listener);

        } catch(final BleException e) {
            OtaLogger.log(Log.WARN, "BleManager", "connect :: Raise error to lower level " + e.getError() + ", with message: " + e.getMessage());
            BleManager.getHandler(manager).post(new Runnable() {
                public final void run() {
                    listener.onError(-1, e.getError());
                }
            });
        }
    }

    /**
     * Runs when the queued action completes; connect is called without repeating the state checks
     * made in run().
     */
    @Override
    public final void onCompleted() {
        // Once the queued action completes, initiate the connection
        BleManager.connectDevice(manager, listener);
    }

    /**
     * The state is reset to DISCONNECTED synchronously, before the listener is notified through
     * the main handler.
     */
    @Override
    public final void onError(final BleError error) {
        BleManager.updateState(manager, BluetoothState.DISCONNECTED);
        // Notify the upper layer
        OtaLogger.log(Log.DEBUG, "BleManager", "connect :: Raise error to lower level " + error);
        BleManager.getHandler(manager).post(new Runnable() {
            public final void run() {
                listener.onError(-1, error);
            }
        });
    }

}
