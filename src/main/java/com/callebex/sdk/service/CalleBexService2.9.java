package com.callebex.sdk.service;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.response.OtaKey;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CalleBexService2 extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        BluetoothOffListener,
        NfcActionListener
{
    // Shared counters of the class, updated by its other members.
    public static int branchCounter;
    public static int branchSeed;

    public enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    /**
     * Callbacks posted here run on the main looper.
     */
    public Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread runs switch and sync tasks one at a time, in the order they were
     * submitted.
     */
    public Executor databaseExecutor = Executors.newSingleThreadExecutor();

    public Key mUsedKey;
    /**
     * Selects the key that unlockDoors and the unnamed actions send through mUsedKey.
     */
    public void switchToKey(OtaKey otaKey, SwitchToKeyCallback callback) {
        // The authentication check comes before the argument checks, so an inactive SDK throws
        // CoreException even when otaKey is null.
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        if (otaKey == null)
            throw new NullPointerException("key cannot be null");

        // An id of null or 0 is rejected with the same exception as a null key.
        if (otaKey.getOtaId() == null || otaKey.getOtaId().longValue() == 0L)
            throw new NullPointerException("key cannot be null");

        // A task is queued only when no key is in use or the ids differ. Asking for the key
        // already in use queues nothing and posts the current key back on the main thread.
        if ((mUsedKey == null) || (!mUsedKey.getOtaId().equals(otaKey.getOtaId()))) {
            databaseExecutor.execute(new SwitchKeyTask(this, otaKey, callback));
        } else {
            OtaLogger.log(Log.WARN, "CalleBexService", "Key is already used");
            if (callback != null)
                mainThread.post(() -> callback.onKeySwitched(OtaDataConverter.toOtaKey(mUsedKey)));
        }
    }

    /**
     * The lock covers only the check and the enqueue. The sync itself runs later on
     * databaseExecutor.
     */
    public synchronized void syncVehicleData(SyncVehicleDataCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        databaseExecutor.execute(new SyncVehicleDataTask(this, callback));
    }

    public void unnamedActionOne(boolean groupedAction, BleUnnamedActionOneCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        // A missing BLE manager and a missing virtual key both report TOKENS_EMPTY. Unlike
        // switchToKey, this error is delivered at once on the caller's thread, not posted. With a
        // null callback, either failure is silent.
        if (getBleManager() != null) {
            VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey != null) {
                getBleManager().performVehicleAction(groupedAction,
                        getSecurityManager().isAutoRenew(),
                        VehicleAction.UNNAMED_ACTION_ONE,
                        mUsedKey,
                        virtualKey,
                        new UnnamedActionOneListener(this, callback, groupedAction));
            } else if (callback != null)
                callback.onBleError(BleError.TOKENS_EMPTY);
        } else if (callback != null)
            callback.onBleError(BleError.TOKENS_EMPTY);
    }

    public void unnamedActionFour(boolean groupedAction,
            BleUnnamedActionFourCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        // Same checks and error reporting as unnamedActionOne.
        if (getBleManager() != null) {
            VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey != null) {
                getBleManager().performVehicleAction(groupedAction,
                        getSecurityManager().isAutoRenew(),
                        VehicleAction.UNNAMED_ACTION_FOUR,
                        mUsedKey,
                        virtualKey,
                        new UnnamedActionFourListener(this, callback, groupedAction));
            } else if (callback != null)
                callback.onBleError(BleError.TOKENS_EMPTY);
        } else if (callback != null)
            callback.onBleError(BleError.TOKENS_EMPTY);
    }

    public void unnamedActionFive(boolean groupedAction,
            BleUnnamedActionFiveCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        // Same checks and error reporting as unnamedActionOne.
        if (getBleManager() != null) {
            VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey != null) {
                getBleManager().performVehicleAction(groupedAction,
                        getSecurityManager().isAutoRenew(),
                        VehicleAction.UNNAMED_ACTION_FIVE,
                        mUsedKey,
                        virtualKey,
                        new UnnamedActionFiveListener(this, callback, groupedAction));
            } else if (callback != null)
                callback.onBleError(BleError.TOKENS_EMPTY);
        } else if (callback != null)
            callback.onBleError(BleError.TOKENS_EMPTY);
    }

    public void unlockDoors(boolean groupedAction, BleUnlockDoorsCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        if (getBleManager() != null) {
            // Same checks and error reporting as unnamedActionOne.
            VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey != null) {
                getBleManager().performVehicleAction(groupedAction,
                        getSecurityManager().isAutoRenew(),
                        VehicleAction.UNLOCK_DOORS,
                        mUsedKey,
                        virtualKey,
                        new UnlockDoorsListener(this, callback, groupedAction));
            } else if (callback != null)
                callback.onBleError(BleError.TOKENS_EMPTY);
        } else if (callback != null)
            callback.onBleError(BleError.TOKENS_EMPTY);
    }
}
