/*
 * Bound Android service that is the public entry point of the SDK. It extends CalleBexService2 and
 * implements the Api, Ble, Core, Nfc and Push interfaces; most methods pass their arguments to the
 * superclass and return its result. Clients bind to it and reach the instance through SekorBinder.
 * OtaGcmListenerService instead starts it with a server payload, and its start handling is
 * inherited. useKey is the one method that adapts behaviour: it turns a key switch into the
 * UseKeyCallback contract.
 */
package com.callebex.sdk.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.api.enumerator.Url;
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
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.core.callback.UseKeyCallback;
import com.callebex.sdk.service.nfc.callback.LastNfcDataCallback;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.request.OtaVehicleRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import com.callebex.sdk.service.push.callback.PushEventListener;

import java.util.List;

/**
 * This class represent the service that you need to bind to interact with CalleBex SDK.
 * You can get an instance of this class in your activity by binding to it
 *
 * <pre>
 *     protected void onCreate(Bundle savedInstanceState) {
 *         ...
 *         Intent intent = new Intent(this, CalleBexService.class);
 *         bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
 *     }
 *
 *     private ServiceConnection mConnection = new ServiceConnection() {
 *         public void onServiceConnected(ComponentName className, IBinder service) {
 *             mService = ((CalleBexService.SekorBinder) service).getService();
 *         }
 *
 *         public void onServiceDisconnected(ComponentName arg0) {
 *             mService = null;
 *         }
 *     };
 * </pre>
 */
public class CalleBexService extends CalleBexService2 implements Api, Ble, Core, Nfc, Push {

    //
    // Service
    //

    public final SekorBinder mSekorBinder = new SekorBinder();

    /**
     * Class for client to access.
     */
    public class SekorBinder extends Binder {
        /**
         * Returns the enclosing service instance itself, so a client in the same process calls the
         * service's methods directly instead of through IPC.
         */
        public CalleBexService getService() {
            return CalleBexService.this;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Every bind receives the same binder object, created with the service, whatever the
        // intent.
        return mSekorBinder;
    }

    // CORE API

    @Override
    public void connect(BleConnectionCallback bleConnectionCallback) {
        // Apart from useKey, every method here forwards its arguments unchanged to
        // CalleBexService2. The overrides expose that behaviour through the Api, Ble, Core, Nfc and
        // Push interfaces.
        super.connect(bleConnectionCallback);
    }

    /**
     * The one-argument connect forwards on its own rather than through this overload, so any
     * default for scan is decided in CalleBexService2.
     */
    @Override
    public void connect(boolean scan, BleConnectionCallback bleConnectionCallback) {
        super.connect(scan, bleConnectionCallback);
    }

    @Override
    public void closeSession() {
        super.closeSession();
    }

    @Override
    public void debugSetAccessDevice(String externalId, String token) {
        super.debugSetAccessDevice(externalId, token);
    }

    @Override
    public void generateVirtualKeys(OtaKeyRequest otaKeyRequest, GenerateTokensCallback generateTokensCallback) {
        super.generateVirtualKeys(otaKeyRequest, generateTokensCallback);
    }

    @Override
    public String getAccessDeviceToken(boolean allowExpired) {
        // allowExpired is passed through as given. The no-argument overload forwards separately
        // rather than calling this one, so its behaviour for expired tokens is whatever
        // CalleBexService2 does.
        return super.getAccessDeviceToken(allowExpired);
    }

    @Override
    public String getAccessDeviceToken() {
        return super.getAccessDeviceToken();
    }

    @Override
    public String getAppId() {
        return super.getAppId();
    }

    @Override
    public OtaKey getUsedKey() {
        return super.getUsedKey();
    }

    /**
     * Returns the superclass count for the given key unchanged; otaKey is not checked here.
     */
    @Override
    public int getRemainingTokenAmount(OtaKey otaKey) {
        return super.getRemainingTokenAmount(otaKey);
    }

    /**
     * The two getLastVehicleData overloads return different types: with a key the result is
     * OtaLastVehicleData, without one it is OtaVehicleData.
     */
    @Override
    public OtaLastVehicleData getLastVehicleData(OtaKey otaKey) {
        return super.getLastVehicleData(otaKey);
    }

    @Override
    public OtaVehicleData getLastVehicleData() {
        return super.getLastVehicleData();
    }

    /**
     * This form delivers the key list through the DataLoader callback, while the no-argument
     * overload returns the list directly.
     */
    @Override
    public void getLocalKeys(DataLoader<List<OtaKey>> calleBexLoadedCallback) {
        super.getLocalKeys(calleBexLoadedCallback);
    }

    @Override
    public List<OtaKey> getLocalKeys() {
        return super.getLocalKeys();
    }

    @Override
    public List<OtaVehicleData> getVehicleDataHistory(OtaKey otaKey) {
        return super.getVehicleDataHistory(otaKey);
    }

    /**
     * Callback form of the history lookup; the overload above returns the list directly for the
     * same key.
     */
    @Override
    public void getVehicleDataHistory(OtaKey otaKey, DataLoader<List<OtaVehicleData>> vehicleDataLoaderCallback) {
        super.getVehicleDataHistory(otaKey, vehicleDataLoaderCallback);
    }

    @Override
    public boolean isAuthenticated() {
        return super.isAuthenticated();
    }

    @Override
    public boolean isConnectedToVehicle() {
        return super.isConnectedToVehicle();
    }

    @Override
    public boolean isOperationInProgress() {
        return super.isOperationInProgress();
    }

    /**
     * The int key identifies the listener, so the matching unregister call with the same key
     * removes it. The boolean result comes from CalleBexService2.
     */
    @Override
    public boolean registerBleEvents(int key, BleListener bleEventsCallback) {
        return super.registerBleEvents(key, bleEventsCallback);
    }

    @Override
    public boolean registerNfcEvent(int key, NfcEventCallback callback) {
        return super.registerNfcEvent(key, callback);
    }

    @Override
    public boolean registerPushEvent(int key, PushEventListener pushCallback) {
        return super.registerPushEvent(key, pushCallback);
    }

    @Override
    public void switchToKey(OtaKey otaKey, SwitchToKeyCallback switchToKeyCallback) {
        super.switchToKey(otaKey, switchToKeyCallback);
    }

    @Override
    public void useKey(OtaKey otaKey, final UseKeyCallback useCallback) {
        // Calls the superclass switchToKey directly, not this class's override, and maps its
        // result: the switched key becomes the onKeyUsed argument. Example: if switching to key A
        // reports A, useCallback.onKeyUsed(A) follows.
        super.switchToKey(otaKey, new SwitchToKeyCallback() {

            @Override
            public void onKeySwitched(final OtaKey switchedKey) {
                // A null useCallback is allowed: the switch still happens, but no caller is
                // notified.
                if (useCallback != null) {
                    useCallback.onKeyUsed(switchedKey);
                }
            }
        });
    }

    @Override
    public synchronized void syncVehicleData(SyncVehicleDataCallback syncVehicleCallback) {
        super.syncVehicleData(syncVehicleCallback);
    }

    @Override
    public boolean unregisterBleEvent(int key) {
        return super.unregisterBleEvent(key);
    }

    @Override
    public boolean unregisterNfcEvent(int key) {
        return super.unregisterNfcEvent(key);
    }

    @Override
    public boolean unregisterPushEvent(int key) {
        return super.unregisterPushEvent(key);
    }

    // API

    @Override
    public void openSession(OtaSessionRequest sessionRequest, AuthenticateCallback callback) {
        super.openSession(sessionRequest, callback);
    }

    @Override
    public void configureEnvironment(Url url) {
        super.configureEnvironment(url);
    }

    @Override
    public OtaKey getOtaKey(Long id, String serial) {
        return super.getOtaKey(id, serial);
    }

    @Override
    public boolean configureNetworkTimeouts(int connectTimeout, int readTimeout) {
        return super.configureNetworkTimeouts(connectTimeout, readTimeout);
    }

    @Override
    public void createKey(OtaKeyRequest otaKeyRequest, CreateKeyCallback callback) {
        super.createKey(otaKeyRequest, callback);
    }

    @Override
    public void endKey(OtaKeyRequest otaKeyRequest, EndKeyCallback callback) {
        super.endKey(otaKeyRequest, callback);
    }

    @Override
    public void enableKey(OtaKeyRequest otaKeyRequest, EnableKeyCallback callback) {
        super.enableKey(otaKeyRequest, callback);
    }

    @Override
    public void getKey(OtaKeyRequest otaKeyRequest, GetKeyCallback callback) {
        super.getKey(otaKeyRequest, callback);
    }

    @Override
    public void getKeys(GetKeysCallback callback) {
        super.getKeys(callback);
    }

    @Override
    public void getVehicles(OtaVehicleRequest otaVehicleRequest, GetVehiclesCallback getAssignedObjectCallback) {
        super.getVehicles(otaVehicleRequest, getAssignedObjectCallback);
    }

    @Override
    public void updateKey(OtaKeyRequest otaKeyRequest, UpdateKeyCallback callback) {
        super.updateKey(otaKeyRequest, callback);
    }

    // BLE

    @Override
    public BluetoothState getBluetoothState() {
        return super.getBluetoothState();
    }

    @Override
    public void disableEngine(boolean withProgress, BleDisableEngineCallback callback) {
        // withProgress is passed on unchanged, as on every vehicle action below.
        super.disableEngine(withProgress, callback);
    }

    @Override
    public void disconnect(BleDisconnectionCallback callback) {
        super.disconnect(callback);
    }

    @Override
    public void enableEngine(boolean withProgress, BleEnableEngineCallback callback) {
        super.enableEngine(withProgress, callback);
    }

    @Override
    public void lockDoors(boolean withProgress, BleLockDoorsCallback callback) {
        super.lockDoors(withProgress, callback);
    }

    @Override
    public void getVehicleData(BleVehicleDataCallback callback) {
        super.getVehicleData(callback);
    }

    @Override
    public void readRssi(BleReadRssiCallback callback) {
        super.readRssi(callback);
    }

    @Override
    public void stopReadRssi() {
        super.stopReadRssi();
    }

    @Override
    public void scan(BleScanCallback scanCallback) {
        super.scan(scanCallback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void scan(int duration, BleScanCallback scanCallback) {
        super.scan(duration, scanCallback);
    }

    @Override
    public void stopScanning() {
        super.stopScanning();
    }

    @Override
    public void unlockDoors(boolean withProgress, BleUnlockDoorsCallback callback) {
        super.unlockDoors(withProgress, callback);
    }

    /**
     * This overload also passes enableEngine. The two-argument form leaves that choice to
     * CalleBexService2.
     */
    @Override
    public void unlockDoors(boolean withProgress, boolean enableEngine, BleUnlockDoorsCallback callback) {
        super.unlockDoors(withProgress, enableEngine, callback);
    }

    @Override
    public void unnamedActionFive(boolean withProgress, BleUnnamedActionFiveCallback callback) {
        super.unnamedActionFive(withProgress, callback);
    }

    @Override
    public void unnamedActionFour(boolean withProgress, BleUnnamedActionFourCallback callback) {
        super.unnamedActionFour(withProgress, callback);
    }

    @Override
    public void unnamedActionOne(boolean withProgress, BleUnnamedActionOneCallback callback) {
        super.unnamedActionOne(withProgress, callback);
    }

    @Override
    public void unnamedActionSix(boolean withProgress, BleUnnamedActionSixCallback callback) {
        super.unnamedActionSix(withProgress, callback);
    }

    @Override
    public void unnamedActionThree(boolean withProgress, BleUnnamedActionThreeCallback callback) {
        super.unnamedActionThree(withProgress, callback);
    }

    @Override
    public void unnamedActionTwo(boolean withProgress, BleUnnamedActionTwoCallback callback) {
        super.unnamedActionTwo(withProgress, callback);
    }

    // NFC API

    @Override
    public void getLastNfcData(LastNfcDataCallback callback) {
        super.getLastNfcData(callback);
    }

    @Override
    public void setNfcEnabled(boolean enable) {
        super.setNfcEnabled(enable);
    }

    // PUSH API

    @Override
    public void enablePhoneGpsPosition(boolean enabled) {
        super.enablePhoneGpsPosition(enabled);
    }

    @Override
    public boolean cleanTokens(OtaKey otaKey) {
        return super.cleanTokens(otaKey);
    }
}
