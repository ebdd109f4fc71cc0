package com.callebex.sdk.service;

import android.annotation.TargetApi;

import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleReadRssiCallback;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

/**
 * <p>The BLE Package gives access to scanning and connect to CalleBex devices.</p>
 *
 */
public interface Ble {
    /**
     * Scan CalleBex devices
     * @param callback Scan callback
     */
    void scan(BleScanCallback callback);

    /**
     * Scan CalleBex devices with the given scan mode
     * @param callback Scan callback
     */
    @TargetApi(21)
    void scan(int scanMode, BleScanCallback callback);

    /**
     * Stop scanning BLE devices
     */
    void stopScanning();

    /**
     * Open Bluetooth connection with CalleBex Device
     * <p>@param secure connection or not</p>
     * <p>@param callback Connection response</p>
     */
    void connect(boolean secure, BleConnectionCallback callback);

    /**
     * Open Bluetooth connection with CalleBex Device
     * <p>@param callback Connection response</p>
     */
    void connect(BleConnectionCallback callback);

    /**
     * @param bleEventType ble event enum constant value
     * @param callback return callback on the configured event registration
     * @return status of the callback configuration: true means OK, caller will receive an event. False means NOK.
     */
    boolean registerBleEvents(int bleEventType, BleListener callback);

    /**
     * @param bleEventType ble event enum constant value
     * @return status of the callback deregistration: true means OK, caller will not receive any event anymore. False means NOK.
     */
    boolean unregisterBleEvent(int bleEventType);

    /**
     * Disconnect from bluetooth device
     * @param callback Disconnection response
     */
    void disconnect(BleDisconnectionCallback callback);

    /**
     * Unlock Doors, must be connected
     * <p>@param confirmationRequired</p>
     * <p>@param callback Vehicle response</p>
     */
    void unlockDoors(boolean confirmationRequired, BleUnlockDoorsCallback callback);

    /**
     * Unlock only doors requested
     * .
     * @param unlockFront:false=>it will unlock only rear doors, true=>front and rear doors
     */
    void unlockDoors(boolean unlockFront, boolean confirmationRequired, BleUnlockDoorsCallback callback);

    /**
     * Lock Doors, must be connected
     * <p>@param confirmationRequired</p>
     * <p>@param callback Vehicle response</p>
     */
    void lockDoors(boolean confirmationRequired, BleLockDoorsCallback callback);

    /**
     * Get vehicle data from BLE Vehicle
     * <p>@param callback Vehicle response</p>
     */
    void getVehicleData(BleVehicleDataCallback callback);

    /**
     * Enable Vehicle Engine
     * <p>@param confirmationRequired</p>
     * <p>@param callback Vehicle response</p>
     */
    void enableEngine(boolean confirmationRequired, BleEnableEngineCallback callback);

    /**
     * Disable Vehicle Engine
     * <p>@param confirmationRequired</p>
     * <p>@param callback Vehicle response</p>
     */
    void disableEngine(boolean confirmationRequired, BleDisableEngineCallback callback);

    /**
     * Unnamed Action 1
     * <p>@param confirmationRequired</p>
     * <p>@param callback Vehicle response</p>
     */
    void unnamedActionOne(boolean confirmationRequired, BleUnnamedActionOneCallback callback);


    /**
     * Unnamed Action 2
     * <p>@param confirmationRequired</p>
     * <p>@param callback Vehicle response</p>
     */
    void unnamedActionTwo(boolean confirmationRequired, BleUnnamedActionTwoCallback callback);

    /**
     * Unnamed Action 3
     * <p>@param confirmationRequired</p>
     * <p>@param callback Vehicle response</p>
     */
    void unnamedActionThree(boolean confirmationRequired, BleUnnamedActionThreeCallback callback);

    /**
     * Unnamed Action 4
     * <p>@param confirmationRequired</p>
     * <p>@param callback Vehicle response</p>
     */
    void unnamedActionFour(boolean confirmationRequired, BleUnnamedActionFourCallback callback);

    /**
     * Unnamed Action 5
     * <p>@param confirmationRequired</p>
     * <p>@param callback Vehicle response</p>
     */
    void unnamedActionFive(boolean confirmationRequired, BleUnnamedActionFiveCallback callback);

    /**
     * Unnamed Action 6
     * <p>@param confirmationRequired</p>
     * <p>@param callback Vehicle response</p>
     */
    void unnamedActionSix(boolean confirmationRequired, BleUnnamedActionSixCallback callback);

    /**
     * Known if a connection to a Vehicle is up.
     * <p>@return true if connection is up, false otherwise</p>
     */
    boolean isConnectedToVehicle();

    /**
     * Known if a connection or a disconnection call as just been issued.
     * <p>@return true if operation in progress, false otherwise</p>
     */
    boolean isOperationInProgress();

    /**
     * @return Public Bluetooth State of current connection
     */
    BluetoothState getBluetoothState();



    /**
     * Fetches Rssi
     */
    void readRssi(BleReadRssiCallback callback);

    /**
     * Stops reading Rssi
     */
    void stopReadRssi();
}
