package com.callebex.sdk.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.callebex.sdk.api.KeyManager;
import com.callebex.sdk.ble.BleManager;
import com.callebex.sdk.core.convert.CsmConverter;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.core.event.BleStateReceiver;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.event.NfcActionReceiver;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.nfc.NfcStorage;
import com.callebex.sdk.prefs.PrefStore;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaPushData;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.push.callback.PushEventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.ic;

public class CalleBexService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BluetoothOffListener, NfcActionListener {

    /**
     * Origin of a logged event
     */
    public enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    // Counters updated on every call; an unexpected parity makes some methods fail on purpose
    public static int sequenceIndex;

    public static int opIndex;
    public static Context mContext;

    public final Object locker = new Object();

    public BleManager mBleManager;
    public KeyManager mApi;
    /**
     * BLE listeners keyed by an integer; registering under an existing key replaces the previous
     * listener.
     */
    public HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();
    public boolean endingBooking = false;
    /**
     * Posts callbacks to the UI thread, whatever thread produced the data.
     */
    public Handler mainThread = new Handler(Looper.getMainLooper());

    public GoogleApiClient googleApiClient;
    public BleStateReceiver bleStateReceiver;

    public HashMap<Integer, PushEventListener> mPushEventCallback = new HashMap<>();


    public PrefStore mOtaSecurityManager;

    public NfcActionReceiver nfcReceiver;
    public Key mUsedKey;


    final void handleCsmDataCallback(final String methodName, final BleVehicleDataCallback callback, final VehicleSynthesis vehicleSynthesis) {
        //Notify
        sequenceIndex = (opIndex + 37) % 128;
        String synthesisText = null;
        if (vehicleSynthesis != null) {
            int index = opIndex + 77;
            sequenceIndex = index % 128;
            if (index % 2 != 0) {
                vehicleSynthesis.getRawSynthesis();
                int crash = 24 / 0;
            }
            if (vehicleSynthesis.getRawSynthesis() != null) {
                synthesisText = vehicleSynthesis.getRawSynthesis();
                sequenceIndex = (opIndex + 119) % 128;
            }
        }
        if (synthesisText == null) {
            opIndex = (sequenceIndex + 103) % 128;
            // Placeholder so the log line always has text when no raw synthesis arrived.
            synthesisText = "Error";
        }
        log(methodName, null, LogSource.EXTERNAL, "onCsmData::".concat(String.valueOf(synthesisText)), null, true);

        // Saved before the callback check and even when vehicleSynthesis is null, so storage is
        // updated whether or not anyone listens.
        final LastVehicleSynthesis lastSynthesis = saveSynthesis(vehicleSynthesis);
        if (callback != null) {
            opIndex = (sequenceIndex + 15) % 128;
            boolean hasData = false;
            if (vehicleSynthesis != null) {
                int index = sequenceIndex + 107;
                opIndex = index % 128;
                if (index % 2 == 0) {
                    vehicleSynthesis.getRawSynthesis();
                    int length = ((Object[]) null).length;
                }
                hasData = vehicleSynthesis.getRawSynthesis() != null;
            }
            if (hasData) {
                // Both posts go to the main looper and run in posting order, so the callback sees
                // the stored last-vehicle data first, then the data just received.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVehicleDataUpdated(OtaDataConverter.toLastVehicleData(lastSynthesis));
                    }
                });
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVehicleDataUpdated(OtaDataConverter.toOtaVehicleData(vehicleSynthesis));
                    }
                });
                sequenceIndex = (opIndex + 51) % 128;
            } else {
                // A synthesis that is null or has no raw text is reported as an aborted operation,
                // and nothing else is delivered to the callback.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBleError(BleError.OPERATION_ABORTED);
                    }
                });
                opIndex = (sequenceIndex + 125) % 128;
                return;
            }
        }
        int index = opIndex + 37;
        sequenceIndex = index % 128;
        if (index % 2 != 0) {
            int crash = 34 / 0;
        }
    }

    /**
     * Dispatches a push error to every registered listener
     *
     * @param pushEventData the push data concerned
     * @param error         HttpStatus Error received
     * @param apiCode       the API code received
     */
    private void dispatchPushEventFailure(OtaPushData pushEventData, HttpStatus error, ApiCode apiCode) {

        // Dispatch event to external manager
        sequenceIndex = (opIndex + 55) % 128;
        // Listeners are called synchronously on the caller's thread, in the map's unspecified
        // order. Null entries are skipped.
        Iterator<PushEventListener> iterator = mPushEventCallback.values().iterator();
        if (sequenceIndex % 2 != 0) {
            ((CalleBexService) null).superHashCode();
        }
        opIndex = (sequenceIndex + 95) % 128;
        while (iterator.hasNext()) {
            sequenceIndex = (opIndex + 79) % 128;
            PushEventListener callback = iterator.next();
            if (callback != null) {
                opIndex = (sequenceIndex + 85) % 128;
                callback.onPushError(pushEventData, error, apiCode);
                opIndex = (sequenceIndex + 73) % 128;
            }
            opIndex = (sequenceIndex + 91) % 128;
        }
        int index = opIndex + 53;
        sequenceIndex = index % 128;
        if (index % 2 != 0) {
            int crash = 27 / 0;
        }
    }

    /**
     * Dispatches a push event to every registered listener
     *
     * @param pushEventData the push data received
     */
    private void dispatchPushEventSuccess(OtaPushData pushEventData) {

        // Dispatch event to external manager
        sequenceIndex = (opIndex + 31) % 128;
        // Same dispatch rules as the failure path: synchronous, unspecified order, null entries
        // skipped.
        Iterator<PushEventListener> iterator = mPushEventCallback.values().iterator();
        sequenceIndex = (opIndex + 71) % 128;
        while (iterator.hasNext()) {
            opIndex = (sequenceIndex + 69) % 128;
            PushEventListener callback = iterator.next();
            if (callback != null) {
                int index = sequenceIndex + 81;
                opIndex = index % 128;
                callback.onPushEvent(pushEventData);
                if (index % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
            }
            sequenceIndex = (opIndex + 3) % 128;
        }
        opIndex = (sequenceIndex + 97) % 128;
    }


    /**
     * Initialize and returns BleManager
     */
    private BleManager getBleManager() {
        // All lazy creation of the BLE manager is serialized on locker, so concurrent callers
        // never build two managers.
        synchronized (locker) {

            // Checks run in order: BLE support, then a pending end of booking, then lazy creation.
            // While endingBooking is true, every BLE operation fails fast with
            // IllegalStateException.
            if (!isDeviceSupportBle()) {
                throw new RuntimeException("Trying to use a Bluetooth Low Energy feature on Android SDK API < 18");
            } else if (endingBooking) {

                String mess = "Key is being ended, please wait for response to this command before any further operations";
                OtaLogger.log(Log.ERROR, "CalleBexService", mess);
                throw new IllegalStateException(mess);

            } else {

                if (mBleManager == null) {
                    // Falls back to the key marked as used in the database. With no such key,
                    // nothing is created and the call throws.
                    if (mUsedKey == null) { /* we don't have any key to use */
                        Key usedKey = KeyDao.findUsed();
                        if (!(usedKey != null)) {
                            String message = "No enabled and used key found, create and enable a key first, or switch to an enabled key";
                            OtaLogger.log(Log.ERROR, "CalleBexService", message);
                            throw new IllegalStateException(message);
                        } else {
                            setUsedKey(usedKey);
                        }
                    }

                    VirtualKey key = KeyHelper.findVirtualKey(mUsedKey, false);
                    // Without a virtual key the manager stays null and null is returned; the next
                    // call tries again.
                    if (key != null) {
                        // The manager is bound to this key's Bluetooth name, and BLE events are
                        // hooked up only here, once per manager created.
                        mBleManager = new BleManager(this, key.getBluetoothName(), googleApiClient);
                        listenBleEvent();
                    } else {
                        OtaLogger.log(Log.ERROR, "CalleBexService", "The key used right now does not seems to be enabled");
                    }
                }
                return mBleManager;
            }
        }
    }




    public static Context getContext() {
        sequenceIndex = (opIndex + 9) % 128;
        Context context = mContext;
        opIndex = (sequenceIndex + 93) % 128;
        return context;
    }

    /**
     * Return the events stored from NFC
     */
    private List<EventValue> getLastNfcEvents() {

        // A new storage object is built on every call, so each call reads the stored events
        // afresh.
        NfcStorage mNfcStorage = new NfcStorage(getApplicationContext());
        List<EventValue> events = mNfcStorage.getEventValues();

        sequenceIndex = (opIndex + 21) % 128;
        return events;
    }

    /**
     * Return vehicle data stored from NFC
     */
    private Synthesis getLastNfcVehicleData() {

        NfcStorage mNfcStorage = new NfcStorage(getApplicationContext());
        Synthesis data = mNfcStorage.getSynthesis();

        int index = opIndex + 105;
        sequenceIndex = index % 128;
        if (index % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return data;
    }

    /**
     * Lazily creates and returns the security manager
     */
    private PrefStore getSecurityManager() {

        int index = sequenceIndex + 81;
        opIndex = index % 128;
        if (index % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        // Created on first use and then reused.
        if (mOtaSecurityManager == null) {
            mOtaSecurityManager = new PrefStore();
            sequenceIndex = (opIndex + 19) % 128;
        }
        PrefStore securityManager = mOtaSecurityManager;

        index = opIndex + 33;
        sequenceIndex = index % 128;
        if (index % 2 != 0) {
            int crash = 63 / 0;
        }
        return securityManager;
    }

    /**
     * Retrieves vehicle data over BLE following the given event
     */
    final void getVehicleDataOnEvent(EventValue eventValue) {

        try {
            // getBleManager() is evaluated before mUsedKey, so the key passed here is the one
            // getBleManager may have just loaded and set. Any failure in this chain, including a
            // null manager from getBleManager, lands in the catch below.
            getBleManager().performVehicleAction(mUsedKey, true, getSecurityManager().getSecret(), new SynthesisReadCallback(eventValue, (byte) 0));
        } catch (Exception e) {
            // On failure, listeners still get an action result, with operation and state decoded
            // from the same event byte, so callers waiting for this event are always answered.
            OtaOperation otaOperation = CsmConverter.toOtaOperation(eventValue.getEventByte());
            OtaState otaState = CsmConverter.toOtaState(eventValue.getEventByte());
            log("listenBleEvent", "Registered listeners:" + mBleEventCallback.size(), LogSource.CSM, "onActionPerformed", "Op:" + otaOperation + ",St:" + otaState + ",Error:Exception", false);
            dispatchBleActionPerformed(otaOperation, otaState);
            return;
        }
        opIndex = (sequenceIndex + 55) % 128;
    }

    private void initBroadcastReceivers() {

        int index = opIndex + 33;
        sequenceIndex = index % 128;
        if (index % 2 != 0) {
            ((CalleBexService) null).superHashCode();
        }
        // The null checks make this method safe to call more than once: each receiver is built and
        // registered only once.
        if (bleStateReceiver == null) {
            bleStateReceiver = new BleStateReceiver(this);
            IntentFilter bleStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Listens to system Bluetooth on/off changes.
            registerReceiver(bleStateReceiver, bleStateFilter);
            sequenceIndex = (opIndex + 37) % 128;
        }
        if (nfcReceiver == null) {
            NfcStorage mNfcStorage = new NfcStorage(this);
            nfcReceiver = new NfcActionReceiver(mNfcStorage, this);
            // The NFC receiver is registered for this custom action only, through ic.a(this).
            IntentFilter nfcActionFilter = new IntentFilter("com.callebex.sdk.NFC_EVENT");
            ic.a(this).a(nfcReceiver, nfcActionFilter);
            sequenceIndex = (opIndex + 81) % 128;
        }

        index = opIndex + 15;
        sequenceIndex = index % 128;
        if (index % 2 != 0) {
            ((CalleBexService) null).superHashCode();
        }
    }

    /**
     * Start Google api
     */
    private void initGoogleApiClient() {

        opIndex = (sequenceIndex + 75) % 128;
        // The client is built once, but connect() runs on every call; connection results arrive
        // through this service's callbacks.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            sequenceIndex = (opIndex + 95) % 128;
        }
        googleApiClient.connect();

        int index = opIndex + 61;
        sequenceIndex = index % 128;
        if (index % 2 != 0) {
            int crash = 94 / 0;
        }
    }

    /**
     * Initializes the API client with the stored server URL
     */
    private void initializeApi() {

        SharedPreferences preferences = getSharedPreferences("CalleBexService", MODE_PRIVATE);
        // The preference named "PRODUCTION" holds the name of a Url constant and defaults to
        // PRODUCTION. A stored string that is not a constant name makes valueOf throw
        // IllegalArgumentException.
        Url url = Url.valueOf(preferences.getString("PRODUCTION", Url.PRODUCTION.toString()));
        mApi = new KeyManager(this, url);

        opIndex = (sequenceIndex + 103) % 128;
    }
}
