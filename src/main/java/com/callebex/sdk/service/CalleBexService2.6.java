package com.callebex.sdk.service;

import android.app.Service;
import android.util.Log;
import com.activeandroid.query.Select;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.api.KeyManager;
import com.callebex.sdk.api.request.PagePayload;
import com.callebex.sdk.ble.listener.VehicleListener;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.ble.callback.BleErrorCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.request.OtaVehicleRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Android service exposing the SDK calls. It also receives Google API connection events,
 * Bluetooth-off and NFC notifications.
 */
public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        BluetoothOffListener,
        NfcActionListener {

    //<editor-fold desc="Fields">
    // Shared state of the branch checks
    public static int sBranchState;
    public static int sBranchSeed;

    public Executor databaseExecutor;

    {
        // A single thread runs database loads one at a time, in submission order, off the caller's
        // thread.
        databaseExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Tags where a logged error came from; BLE errors from the vehicle listener are logged as
     * EXTERNAL.
     */
    public enum LogSource {
        CSM, EXTERNAL, INTERNAL
    }

    public Key mUsedKey;
    public KeyManager mApi;
    //</editor-fold>

    //<editor-fold desc="Public API">

    public void getLocalKeys(final DataLoader<List<OtaKey>> dataLoader) {
        // Every guarded entry point throws CoreException until the security manager reports an
        // active session.
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        LocalKeysLoader localKeysTask = new LocalKeysLoader(this, dataLoader);
        databaseExecutor.execute(localKeysTask);
    }

    public OtaKey getOtaKey(Long otaId, String extId) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        // At least one of the two identifiers is required; either may be null alone.
        if (otaId == null && extId == null)
            throw new IllegalArgumentException("otaId or extId should be present");

        Key key = KeyHelper.findKey(otaId, extId);

        return OtaDataConverter.toOtaKey(key);
    }

    /**
     * get remaining virtual key token amount for a key
     *
     * @param key the key to check
     * @return remaining token amount, result is -1 if the key is null or not found
     */
    public int getRemainingTokenAmount(OtaKey key) {
        // -1 means the key was null or not found; 0 means found with no VirtualKey rows. Unlike
        // most methods here, this one does not require authentication.
        int result = -1;
        if (key != null) {
            Key _key = KeyHelper.findKey(key.getOtaId(), key.getExtId());
            if (_key != null) {
                List<VirtualKey> vkList = new Select()
                        .from(VirtualKey.class)
                        .where("Key = ?", _key.getId())
                        .execute();
                if (vkList != null) {
                    result = vkList.size();
                } else {
                    result = 0;
                }
            }
        }

        return result;
    }

    public OtaKey getUsedKey() {
        // The used key is looked up once and cached. Later calls return the cached key without
        // touching the database again, even if another key becomes the used one.
        if (mUsedKey == null) {
            mUsedKey = KeyDao.findUsed();
        }
        return OtaDataConverter.toOtaKey(mUsedKey);
    }


    public OtaLastVehicleData getLastVehicleData(OtaKey key) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");
        if (key == null)
            throw new IllegalArgumentException("OtaKey input object parameter is not supposed to be null");
        if (key.getOtaId() == null)
            throw new IllegalArgumentException("otaId is null in given object, abort command");

        LastVehicleSynthesis lastVehicleSynthesis = null;
        // otaId was checked non-null above, so the unboxing cannot throw here.
        Key _key = KeyDao.findById(key.getOtaId().longValue());
        if (_key != null) {
            if (_key.getVehicle() != null && _key.getVehicle().getLastSynthesis() != null) {
                lastVehicleSynthesis = _key.getVehicle().getLastSynthesis();
            } else {
                OtaLogger.log(Log.WARN, "LastVehicleSynthesisService", "Last vehicle data not available");
            }
        } else {
            OtaLogger.log(Log.ERROR, "LastVehicleSynthesisService", "No key found with given parameter, abort command");
        }

        // When no key or no synthesis is found, null is handed to the converter; nothing is thrown
        // beyond the log entry.
        return OtaDataConverter.toLastVehicleData(lastVehicleSynthesis);
    }

    public void getVehicles(OtaVehicleRequest otaVehicleRequest, GetVehiclesCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        boolean hasMandatoryFields = otaVehicleRequest != null && otaVehicleRequest.isValid();
        if (!hasMandatoryFields) {
            // A null request and an invalid one get different messages so callers can tell them
            // apart.
            String message = (otaVehicleRequest == null) ? "OtaVehicleRequest object cannot be null" :
                    "OtaVehicleRequest has missing mandatory fields";
            throw new IllegalArgumentException(message);
        } else {
            PagePayload payload = new PagePayload();
            payload.setPage(otaVehicleRequest.getPage());
            payload.setSize(otaVehicleRequest.getSize());

            // The result arrives asynchronously through the callback, not as a return value.
            mApi.fetchVehicles(payload, new VehiclesRequestCallback(this, callback));
        }
    }

    public List<OtaVehicleData> getVehicleDataHistory(OtaKey key) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");
        if (key == null)
            throw new IllegalArgumentException("OtaKey input object parameter is not supposed to be null");

        // Failures below are logged, not thrown. The method then returns an empty history, so
        // callers cannot tell a missing key from a vehicle without data.
        List<VehicleSynthesis> vehicleSynthesisList = null;
        if (key.getOtaId() != null) {
            Key keyToFetchFrom = KeyDao.findById(key.getOtaId());
            if (keyToFetchFrom != null) {
                if (keyToFetchFrom.getVehicle() != null) {
                    vehicleSynthesisList = new Select()
                            .from(VehicleSynthesis.class)
                            .where("Vehicle = ?", keyToFetchFrom.getVehicle().getId())
                            .orderBy("_id DESC")
                            .execute();
                    if (vehicleSynthesisList == null || vehicleSynthesisList.size() == 0) {
                        OtaLogger.log(Log.WARN, "VehicleSynthesisService", "No vehicle data history found");
                    }
                } else {
                    OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "Vehicle is null in Key object");
                }
            } else {
                OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "No key found with given parameter, abort command");
            }
        } else {
            OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "otaId is null in given object, abort command");
        }

        if (vehicleSynthesisList == null) {
            vehicleSynthesisList = new ArrayList<>();
        }
        return OtaDataConverter.toOtaVehicleDataList(vehicleSynthesisList);
    }

    /**
     * get vehicle data synthesis from current key
     */
    public void getVehicleData(final BleVehicleDataCallback vehicleCallback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        VehicleListener vehicleListener = new VehicleListener() {
            @Override
            public final void onVehicleSynthesis(VehicleSynthesis data) {
                onSdkVehicleSynthesisReceived("getVehicleData", vehicleCallback, data);
            }

            @Override
            public final void onError(BleError error) {
                logError("getVehicleData", null, LogSource.EXTERNAL,
                        "onSdkBleError::".concat(String.valueOf(error)), null, false);
                // The data callback doubles as the error callback; a null callback silently drops
                // the error after logging.
                BleErrorCallback errorCallback = vehicleCallback;
                if (errorCallback != null) {
                    errorCallback.onBleError(error);
                }
            }
        };

        // Sends the cached mUsedKey field as it stands; it is not re-read from the database here
        // the way getUsedKey does.
        getBleManager().sendKey(
                mUsedKey, true, getSecurityManager().isAutoRenew(),
                vehicleListener
        );
    }

    public boolean isAuthenticated() {
        return getSecurityManager().isActive();
    }

    public boolean isConnectedToVehicle() {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        boolean notConnected = true;

        // Any exception while reading the Bluetooth state is logged and reported as "not
        // connected". The caller always gets false, never an exception, from this point on.
        try {
            notConnected = getBluetoothState() != BluetoothState.CONNECTED;
        } catch (Exception ex) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "isConnectedToVehicle::Error::" + ex.getMessage());
            return false;
        }

        if (notConnected)
            return false;

        return true;
    }
    //</editor-fold>

}
