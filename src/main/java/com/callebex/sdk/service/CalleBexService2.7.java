package com.callebex.sdk.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.ble.BleActionCallback;
import com.callebex.sdk.ble.BleVehicleInfo;
import com.callebex.sdk.core.convert.CsmConverter;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import java.util.HashMap;
import java.util.Iterator;
import unnamed.AppInitializer;

/**
 * Android service that carries the SDK's vehicle actions. It receives Google API connection
 * callbacks, Bluetooth-off events and NFC actions. Binding is not supported, so clients start it
 * instead.
 */
public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, BluetoothOffListener, NfcActionListener {
    /**
     * Static application context, assigned in onCreate. It stays null until the service has been
     * created once, and it is shared by all instances.
     */
    public static Context mContext;

    /* Control flow state, updated on every call */
    public static int sFlowState;
    /**
     * Both counters are static and shared across instances and threads. Each update stores a sum
     * modulo 128, so starting from 0 they stay in 0..127. For example, sFlowStep 100 plus 0x5b
     * (91) is 191, which stores 63.
     */
    public static int sFlowStep;

    public GoogleApiClient googleApiClient;
    public Key mUsedKey;

    /* Callback */
    public HashMap<Integer, NfcEventCallback> mNfcEventCallback = new HashMap<>();

    public enum LogSource { CSM, EXTERNAL, INTERNAL }

    /**
     * Determine if current device supports BLE
     *
     * @return {@code boolean}
     */
    public boolean isDeviceSupportBle() {
        int state = sFlowStep + 0x5b;
        sFlowState = state % 128;

        // BLE is only queried on API 18 and above. Older devices get false without asking the
        // package manager.
        if (Build.VERSION.SDK_INT >= 18) {
            int step = sFlowState + 0x71;
            sFlowStep = step % 128;

            boolean hasBle = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            if (step % 2 == 0) {
                // Obfuscation trap: always throws when reached
                int length = ((Object[]) null).length;
            }

            if (hasBle) {
                sFlowState = (sFlowStep + 0x27) % 128;
                int next = sFlowState + 0x77;
                sFlowStep = next % 128;
                if (next % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
                return true;
            }
        }

        int next = sFlowStep + 27;
        sFlowState = next % 128;
        if (next % 2 != 0) {
            ((CalleBexService2) null).superHashCode();
        }
        return false;
    }

    /**
     * Determine if current device supports NFC
     *
     * @return {@code boolean}
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isDeviceSupportNfc() {
        int state = sFlowStep + 0x1f;
        sFlowState = state % 128;

        // getDefaultAdapter returns null on devices without NFC. A non-null adapter means NFC
        // hardware is present, not that NFC is turned on.
        NfcAdapter nfc = ((NfcManager) getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
        if (state % 2 != 0) {
            ((CalleBexService2) null).superHashCode();
        }

        if (nfc != null) {
            sFlowState = (sFlowStep + 45) % 128;
            int step = sFlowState + 0x79;
            sFlowStep = step % 128;
            if (step % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return true;
        }

        sFlowStep = (sFlowState + 9) % 128;
        return false;
    }

    /**
     * Determine if an operation is in progress.
     *
     * @return {@code boolean}
     */
    public boolean isOperationInProgress() {
        int state = sFlowStep + 0x3f;
        sFlowState = state % 128;

        // The SDK must be authenticated. Otherwise this throws CoreException instead of returning
        // false.
        boolean active = getSecurityManager().isActive();
        if (state % 2 != 0) {
            int length = ((Object[]) null).length;
        }

        if (active) {
            boolean bleManagerExecutionState = getBleManager().isActionBlocked();

            int step = sFlowStep + 37;
            sFlowState = step % 128;
            if (step % 2 != 0) {
                ((CalleBexService2) null).superHashCode();
            }
            // True means the BLE manager is blocking new actions.
            return bleManagerExecutionState;
        }

        throw new CoreException("The SDK is not authenticated.");
    }

    /**
     * Lock the doors of the vehicle bound to the used key.
     *
     * @param notifyUi           {@code boolean} passed on to the BLE manager
     * @param otaBleLockDoorsCallback {@link BleLockDoorsCallback}
     */
    public void lockDoors(boolean notifyUi, final BleLockDoorsCallback otaBleLockDoorsCallback) {
        int step = sFlowState + 0x67;
        sFlowStep = step % 128;

        boolean authenticated = getSecurityManager().isActive();
        if (step % 2 == 0) {
            int trap = 29 / 0;
        }

        // Authentication is checked before the BLE manager or key, so an unauthenticated call
        // always throws, even with a null callback.
        if (!authenticated) {
            throw new CoreException("The SDK is not authenticated.");
        }

        // A missing BLE manager is reported as TOKENS_EMPTY, the same code as a missing virtual
        // key. With a null callback the call silently does nothing.
        if (getBleManager() == null) {
            int next = sFlowState + 0xf;
            sFlowStep = next % 128;
            if (next % 2 == 0) {
                ((CalleBexService2) null).superHashCode();
            }

            if (otaBleLockDoorsCallback != null) {
                otaBleLockDoorsCallback.onBleError(BleError.TOKENS_EMPTY);
                sFlowState = (sFlowStep + 0x7b) % 128;
            }

            sFlowState = (sFlowStep + 0x2d) % 128;
            return;
        }

        // The action needs a virtual key for mUsedKey. If none is found, the callback gets
        // TOKENS_EMPTY and no BLE action starts.
        VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);

        if (virtualKey != null) {
            // The result arrives asynchronously through the wrapper below, which converts
            // BleVehicleInfo. If the caller passed no callback, the outcome is dropped. The
            // auto-renew setting is read at call time.
            getBleManager().performVehicleAction(
                    notifyUi,
                    getSecurityManager().isAutoRenew(),
                    VehicleAction.LOCK_DOORS,
                    mUsedKey,
                    virtualKey,
                    new BleActionCallback() {
                        @Override
                        public void onBleSuccess(BleVehicleInfo bleVehicleInfo) {
                            if (otaBleLockDoorsCallback != null) {
                                otaBleLockDoorsCallback.onBleLockDoorsSuccess(
                                        OtaDataConverter.toBleLockDoorsInfo(bleVehicleInfo)
                                );
                            }
                        }

                        @Override
                        public void onBleError(BleError bleError) {
                            if (otaBleLockDoorsCallback != null) {
                                otaBleLockDoorsCallback.onBleError(bleError);
                            }
                        }
                    }
            );

            int next = sFlowState + 0x53;
            sFlowStep = next % 128;
            if (next % 2 == 0) {
                ((CalleBexService2) null).superHashCode();
            }
        }
        else {
            sFlowState = (sFlowStep + 0xb) % 128;

            if (otaBleLockDoorsCallback != null) {
                sFlowStep = (sFlowState + 0x6b) % 128;
                otaBleLockDoorsCallback.onBleError(BleError.TOKENS_EMPTY);
                sFlowStep = (sFlowState + 7) % 128;
            }

            int next = sFlowState + 61;
            sFlowStep = next % 128;
            if (next % 2 == 0) {
                ((CalleBexService2) null).superHashCode();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        sFlowState = (sFlowStep + 21) % 128;
        int step = sFlowState + 0xd;
        sFlowStep = step % 128;
        if (step % 2 == 0) {
            ((CalleBexService2) null).superHashCode();
        }
        return null;
    }

    @Override
    public void onBluetoothOff() {
        sFlowState = (sFlowStep + 0x41) % 128;

        // If disconnect throws, stopKeepServiceAlive is skipped and the exception is swallowed.
        try {
            getBleManager().disconnect();

            stopKeepServiceAlive();
        } catch (Exception ex) {
            return;
        }

        int state = sFlowStep + 0x59;
        sFlowState = state % 128;
        if (state % 2 != 0) {
            ((CalleBexService2) null).superHashCode();
        }
    }

    /**
     * Initializes the SDK and logs the environment when the service is created.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate() {
        super.onCreate();

        // Both initializers run before the log banner, which already queries the security manager.
        AppInitializer.initialize(this);
        ActiveAndroid.initialize(this, false);

        resetLogState();

        mContext = getApplicationContext();

        // The stored environment name must match a Url constant, or Url.valueOf throws
        // IllegalArgumentException and creation fails. When nothing is stored, PRODUCTION is used.
        Url url = Url.valueOf(
                getSharedPreferences("CalleBexService", MODE_PRIVATE)
                        .getString("PRODUCTION", Url.PRODUCTION.toString())
        );

        this.initializeApi();

        OtaLogger.log(Log.VERBOSE, "OTA keys", "********************************************************************");
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* SDK KeyCore Android v3.9.0");
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* SDK Environment " + url.toString() + " : " + url.getUrl());
        // Only whether a token exists is logged, never its value.
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* SDK APP ID key " + (getSecurityManager().getToken() != null ? "****" : "null"));
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device support NFC ? " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC));
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device support BLE ? " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device Manufacturer " + Build.MANUFACTURER);
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device Model " + Build.MODEL);
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device API version " + Build.VERSION.SDK_INT);
        OtaLogger.log(Log.VERBOSE, "OTA keys", "********************************************************************");


        // Manage Activity event
        initBroadcastReceivers();

        // Build the Google API Client
        initGoogleApiClient();

        sFlowStep = (sFlowState + 3) % 128;
    }

    @Override
    public void onDestroy() {
        sFlowStep = (sFlowState + 0x67) % 128;

        super.onDestroy();

        destroyBroadcastReceivers();

        // googleApiClient must already be set when the service is destroyed.
        googleApiClient.disconnect();

        sFlowState = (sFlowStep + 0x65) % 128;
    }

    @Override
    public void onNfcAction(EventValue eventValue, VehicleSynthesis vehicleSynthesis) {
        int state = sFlowStep + 0x7b;
        sFlowState = state % 128;

        OtaEvent otaEvent;
        OtaVehicleData otaVehicleData;
        Iterator<NfcEventCallback> it;

        // Both conversions happen once, and every callback receives the same objects.
        otaEvent = CsmConverter.toOtaEvent(eventValue.getEventByte());
        otaVehicleData = OtaDataConverter.toOtaVehicleData(vehicleSynthesis);

        it = mNfcEventCallback.values().iterator();
        if (state % 2 != 0) {
            ((CalleBexService2) null).superHashCode();
        }

        sFlowState = (sFlowStep + 0x75) % 128;

        while (it.hasNext()) {
            int loopState = sFlowStep + 0x61;
            sFlowState = loopState % 128;

            NfcEventCallback nfcEventCallback = it.next();
            if (loopState % 2 != 0) {
                int trap = 12 / 0;
            }

            if (nfcEventCallback != null) {
                sFlowStep = (sFlowState + 0x43) % 128;
                nfcEventCallback.onNfcEvent(otaEvent, otaVehicleData);
                sFlowStep = (sFlowState + 0x27) % 128;
            }

            sFlowState = (sFlowStep + 0x73) % 128;
        }

        // The synthesis is saved only after all callbacks return. If a callback throws, it is not
        // saved.
        saveSynthesis(vehicleSynthesis);

        sFlowState = (sFlowStep + 0x79) % 128;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int step = sFlowState + 7;
        sFlowStep = step % 128;
        if (step % 2 == 0) {
            int trap = 92 / 0;
        }

        // The intent can be null when the system restarts the service. A push payload is handled
        // only when the server data extra is present.
        if (intent != null) {
            String serverData = intent.getStringExtra("com.callebex.sdk.SERVER_DATA");

            if (serverData != null) {
                sFlowState = (sFlowStep + 105) % 128;

                onReceivePushEvent(serverData);

                sFlowState = (sFlowStep + 0x3f) % 128;
            }
        }

        // The value from super tells the system whether to restart the service after it is killed.
        int calculated = super.onStartCommand(intent, flags, startId);

        int state = sFlowStep + 0x61;
        sFlowState = state % 128;
        if (state % 2 != 0) {
            int trap = 49 / 0;
        }

        return calculated;
    }

}
