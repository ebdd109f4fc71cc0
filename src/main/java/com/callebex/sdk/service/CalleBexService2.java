/*
 * Runs an Android service that drives vehicle keys over Bluetooth Low Energy, NFC, push messages
 * and an HTTP key server. Most public methods first check getSecurityManager().isActive(). They
 * then call the KeyManager in mApi with handler objects, or go through getBleManager(), which
 * lazily builds one BleManager for the used key and installs the general event listener. BLE, NFC
 * and push results fan out to three HashMaps of listeners keyed by caller-chosen ids. Database
 * writes and action-log uploads are queued on the single-thread databaseExecutor, and several
 * paths post caller results to mainThread. An API answer rejecting the credentials triggers
 * resetSdkValues, which wipes local keys and vehicle data, stops Bluetooth and rebuilds the API
 * client.
 */
package com.callebex.sdk.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callebex.sdk.KeycoreApplication;
import com.callebex.sdk.OtaNotificationInterface;
import com.callebex.sdk.R;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.request.ActionsBody;
import com.callebex.sdk.core.convert.ApiMapper;
import org.joda.time.DateTime;
import com.callebex.sdk.api.KeyManager;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.request.OtaSessionBody;
import com.callebex.sdk.api.request.PagePayload;
import com.callebex.sdk.ble.BleActionCallback;
import com.callebex.sdk.ble.BleManager;
import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.ble.listener.CompletionListener;
import com.callebex.sdk.ble.listener.EventListener;
import com.callebex.sdk.ble.listener.FinishListener;
import com.callebex.sdk.ble.listener.MeasureListener;
import com.callebex.sdk.ble.listener.ResultListener;
import com.callebex.sdk.ble.listener.RtcTimeListener;
import com.callebex.sdk.ble.listener.SimpleListener;
import com.callebex.sdk.ble.listener.StatusListener;
import com.callebex.sdk.ble.listener.VehicleListener;
import com.callebex.sdk.core.convert.CsmConverter;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.core.event.BleStateReceiver;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.event.NfcActionReceiver;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.keys.KeyDaoHolder;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.database.keys.KeyRepository;
import com.callebex.sdk.database.keys.LogActionRepository;
import com.callebex.sdk.database.keys.SynthesisWriter;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.database.records.VirtualKeyDao;
import com.callebex.sdk.nfc.NfcStorage;
import com.callebex.sdk.nfc.exception.NfcException;
import com.callebex.sdk.prefs.PrefStore;
import com.callebex.sdk.push.GcmHelper;
import com.callebex.sdk.push.PushMessage;
import com.callebex.sdk.service.api.callback.ApiErrorCallback;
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
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleErrorCallback;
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
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.nfc.callback.LastNfcDataCallback;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.nfc.enumerator.NfcError;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.request.OtaVehicleRequest;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaPushData;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import com.callebex.sdk.service.push.callback.PushEventListener;
import com.callebex.sdk.service.push.enumerator.OtaPushEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Defines the CalleBex service.
 **/
public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, BluetoothOffListener, NfcActionListener {



    /**
     * Tags each stored LogAction with where the logged call came from. log() stores source.name()
     * as the sender text, so renaming a constant changes the value saved locally and uploaded with
     * the next batch.
     */
    public enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    /**
     * Static so getContext can reach it without a service instance. onCreate sets it to the
     * application context, so it is null until the service has been created at least once in the
     * process.
     */
    public static Context mContext;
    /**
     * Assigned once in the static initialiser from the class object's identity hash code. The
     * value is fixed for the life of the process but can differ from one run to the next.
     */
    public static final int LOADER_OTA_KEYS_ID;
    public BleStateReceiver bleStateReceiver;
    /**
     * Both versions are reset to null at the start of every connection and filled only when the
     * measure step in connect succeeds. The three-argument unlockDoors reads csmVersion, so before
     * a measure completes it never picks the no-auth unlock.
     */
    public Float bleVersion;
    public Float csmVersion;
    public GoogleApiClient googleApiClient;
    /**
     * HTTP client bound to the environment stored in preferences. initializeApi,
     * configureEnvironment and resetSdkValues each replace it, so code should read the field at
     * call time rather than keep an older instance.
     */
    public KeyManager mApi;
    /**
     * Created only in getBleManager under locker and cleared only in killBluetooth in this class.
     * It is built for the Bluetooth name of the used key's virtual key, so a different key needs
     * killBluetooth followed by a fresh getBleManager.
     */
    public BleManager mBleManager;
    public PrefStore mOtaSecurityManager;
    /**
     * Key that BLE actions, logs and merged syntheses are attached to. The methods of this class
     * assign it through setUsedKey, which also hands the key to the NFC receiver.
     */
    public Key mUsedKey;
    public NfcActionReceiver nfcReceiver;
    /**
     * Monitor used by getBleManager for the lazy creation of mBleManager and by endKey for request
     * validation. The listener maps and the other fields are read and written outside it.
     */
    public final Object locker = new Object();
    /**
     * BLE listeners keyed by the id the caller passes to registerBleEvents. Registering an id
     * already present replaces the old listener after a warning, and dispatch walks values() in
     * the map's unspecified order.
     */
    public HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();
    /**
     * While true, getBleManager throws IllegalStateException instead of returning a manager, so
     * every BLE operation that goes through it fails at once.
     */
    public boolean endingBooking = false;
    /**
     * Handler on the main looper. API errors, synthesis results and the already-used-key answer of
     * switchToKey are posted through it so callers receive them on the UI thread.
     */
    public Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so queued database tasks, log writes and upload bookkeeping run one at a
     * time in the order they were submitted.
     */
    public Executor databaseExecutor = Executors.newSingleThreadExecutor();
    /**
     * NFC listeners keyed by caller id; onNfcAction calls each non-null entry before the synthesis
     * is saved.
     */
    public HashMap<Integer, NfcEventCallback> mNfcEventCallback = new HashMap<>();
    /**
     * Push listeners keyed by caller id; onReceivePushEvent reaches them through
     * dispatchPushEventSuccess and dispatchPushEventFailure.
     */
    public HashMap<Integer, PushEventListener> mPushEventCallback = new HashMap<>();
    /**
     * True once configureCsmTime has set the vehicle clock in the current session. A disconnection
     * event, disconnect(), resetSession and resetSdkValues clear it, so the next session sets the
     * clock again when a clock error appears.
     */
    public boolean isTimeSet = false;
    public final LogActionRepository logActionService = new LogActionRepository();
    public final KeyRepository apiKeyService = new KeyRepository();
    public final KeyHelper keyService = new KeyHelper();
    public final SynthesisWriter vehicleSynthesisService = new SynthesisWriter();
    public final KeyDaoHolder lastVehicleSynthesisService = new KeyDaoHolder();
    // battery voltage of the last synthesis saved, read before an unlock
    public Float vehicleVoltage;
    // the key being emitted over NFC
    public Key emitKey;

    static {
        // Runs once when the class is loaded, before any instance exists, so LOADER_OTA_KEYS_ID
        // can be final.
        LOADER_OTA_KEYS_ID = CalleBexService2.class.hashCode();
    }


    // listeners notified of BLE events

    // whether the CSM time has already been configured

    /*
     * Configure the time on the device
     */
    final void configureCsmTime(final String logTag, final BleErrorCallback callback, BleError error, final Task onSuccess) {
        // Sets the vehicle clock at most once per session, and only when the error could come from
        // a wrong clock. Every other path hands the original error to callback. When the clock is
        // set, onSuccess runs instead of callback, so the caller decides what happens next, for
        // example sending the failed action again.
        if (!isTimeSet) {
            // Only NO_TIME_SET, KEY_INVALID, KEY_TOO_EARLY and KEY_TOO_LATE start a clock
            // exchange. Any other error, for example OPERATION_ABORTED, is logged with the note
            // that no time is needed and passed on unchanged.
            if (error != BleError.NO_TIME_SET && error != BleError.KEY_INVALID && error != BleError.KEY_TOO_EARLY
                    && error != BleError.KEY_TOO_LATE) {
                log(logTag,
                        "configureCsmTime",
                        LogSource.EXTERNAL,
                        "onSdkBleError::" + error,
                        "No need to set time for this error",
                        true);

                if (callback != null) {
                    callback.onBleError(error);
                }
                return;
            }

            // Captured so the anonymous listener can reach the service's fields and methods
            // without qualified this.
            final CalleBexService2 outer = this;
            // Three steps chained through listeners: the vehicle returns a time challenge with a
            // random value, setSecuredRtcTime sends that random to the server, and the server's
            // secured time is written back to the vehicle through the BLE manager.
            getBleManager().askRandomRtcTime(new RtcTimeListener() {
                @Override
                public final void onRtcTimeReceived(RtcTime calleBexTime) {
                    OtaLogger.log(Log.DEBUG, "CalleBexService", "Rtc time revoked, Flag: " + calleBexTime.getAction().toString() + ", random: " + calleBexTime.getRandom() + ", time ok ? " + calleBexTime.isTimeSet());
                    // This same listener is passed on, so SecuredRtcTimeCallback reports the later
                    // steps back into onRtcFailed and onError below.
                    outer.setSecuredRtcTime(calleBexTime, this);
                }

                @Override
                public final void onRtcFailed() {
                    // SecuredRtcTimeCallback.onFinished calls this method once the secured time
                    // has been written, so this is the success path of the exchange: it logs,
                    // marks the session and runs onSuccess.
                    OtaLogger.log(Log.INFO, "CalleBexService", "rtc time configured");
                    outer.log(logTag + "::configureCsmTime",
                            null,
                            LogSource.INTERNAL,
                            "onRtcConfigured",
                            "RTC has been configured next will be blocked",
                            true);

                    // Set before onSuccess runs. If the action started from onSuccess fails again
                    // with a clock error, the next configureCsmTime call takes the already-set
                    // branch and reports the error instead of starting another exchange.
                    outer.isTimeSet = true;
                    if (onSuccess != null) {
                        onSuccess.execute();
                    }

                }

                @Override
                public final void onError(BleError error) {
                    // Reached from a failed challenge read, from a failed secured-time write, and
                    // after a server error, which SecuredRtcTimeCallback turns into NO_TIME_SET on
                    // the main thread.
                    outer.log(logTag + "::configureCsmTime",
                            null,
                            LogSource.INTERNAL,
                            "onSdkBleError::" + error,
                            null,
                            false);
                    OtaLogger.log(Log.INFO, "CalleBexService", "Error during ask time validity ! " + error);
                    if (callback != null) {
                        callback.onBleError(error);
                    }
                }
            });

        } else {
            // A clock already set in this session cannot explain the error, so it is logged and
            // reported unchanged.
            log(logTag,
                    "configureCsmTime",
                    LogSource.EXTERNAL,
                    "onSdkBleError::" + error,
                    "Time already set",
                    true);

            if (callback != null) {
                callback.onBleError(error);
            }
        }
    }


    /**
     * Handle all received api error
     *
     * @param callback The callback to notify, may be null
     * @param status   The status code from the http call
     * @param error    The error code received from the server
     */
    final void dispatchApiFailure(final ApiErrorCallback callback, final HttpStatus status, final ApiCode error) {
        // These two codes mean the server refused the stored credentials. resetSdkValues runs
        // synchronously on the thread that delivered the API answer, wiping local data and
        // generating new credentials before the caller is told.
        if (error == ApiCode.ACCESS_DENIED || error == ApiCode.ERROR_INVALID_AUTH_API_KEY) {
            // credentials rejected: reset sdk values
            resetSdkValues();
        }
        if (callback != null) {
            // Posted to the main looper so the caller's onApiError runs on the UI thread whatever
            // thread the API answered on.
            mainThread.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onApiError(status, error);
                }
            });
        }
    }

    private void dispatchBleStateChanged(BluetoothState oldState, BluetoothState newState) {
        // Calls every registered listener synchronously on the current thread. The parameters
        // arrive as old then new and are passed on in that same order.
        for (BleListener callback : mBleEventCallback.values()) {
            if (callback != null) {
                callback.onBluetoothStateChanged(oldState, newState);
            }
        }
    }

    private void dispatchBleActionPerformed(OtaOperation operation, OtaState state) {
        // Same dispatch rules as the state-change path: synchronous, in map order, null entries
        // skipped.
        for (BleListener callback : mBleEventCallback.values()) {
            if (callback != null) {
                callback.onActionPerformed(operation, state);
            }
        }
    }

    private void destroyBroadcastReceivers() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any failure is ignored so teardown continues to the NFC receiver.
        if (bleStateReceiver != null) {
            try {
                unregisterReceiver(bleStateReceiver);
            } catch (Exception e) {
                // ignored
            }
        }
        if (nfcReceiver != null) {
            try {
                // The NFC receiver was registered with LocalBroadcastManager, so it must be
                // removed from that same manager rather than from the service context.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(nfcReceiver);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Defines a task to run at the end of an sdk method
     */
    public abstract static class Task {
        /**
         * Called by configureCsmTime after the vehicle clock has been set, on the thread that
         * delivered the BLE result.
         */
        public abstract void execute();
    }




    /**
     * Logs the raw synthesis, or the text Error when there is none, stores it with saveSynthesis
     * on the calling thread, then answers the callback. With data, two updates are posted in
     * order, first the merged last-known vehicle data and then this synthesis alone; without data
     * only OPERATION_ABORTED is posted.
     */
    final void handleCsmDataCallback(final String methodName, final BleVehicleDataCallback callback, final VehicleSynthesis vehicleSynthesis) {
        //Notify
        String synthesisText = null;
        if (vehicleSynthesis != null) {
            if (vehicleSynthesis.getRawSynthesis() != null) {
                synthesisText = vehicleSynthesis.getRawSynthesis();
            }
        }
        if (synthesisText == null) {
            synthesisText = "Error";
        }
        log(methodName, null, LogSource.EXTERNAL, "onCsmData::".concat(String.valueOf(synthesisText)), null, true);

        // saveSynthesis returns null for an empty synthesis and when no used key or vehicle is
        // found, so the first posted update can pass null to OtaDataConverter.toLastVehicleData.
        final LastVehicleSynthesis lastSynthesis = saveSynthesis(vehicleSynthesis);
        if (callback != null) {
            boolean hasData = false;
            if (vehicleSynthesis != null) {
                hasData = vehicleSynthesis.getRawSynthesis() != null;
            }
            if (hasData) {
                // Both updates go through the same main-thread handler, so the callback always
                // receives the merged data before the single synthesis.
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
            } else {
                // A synthesis without raw data is reported as an aborted operation rather than as
                // an update.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBleError(BleError.OPERATION_ABORTED);
                    }
                });
                return;
            }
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
        // Listeners are called synchronously on the caller's thread, in the map's unspecified
        // order. Null entries are skipped.
        Iterator<PushEventListener> iterator = mPushEventCallback.values().iterator();
        while (iterator.hasNext()) {
            PushEventListener callback = iterator.next();
            if (callback != null) {
                callback.onPushError(pushEventData, error, apiCode);
            }
        }
    }

    /**
     * Dispatches a push event to every registered listener
     *
     * @param pushEventData the push data received
     */
    private void dispatchPushEventSuccess(OtaPushData pushEventData) {

        // Dispatch event to external manager
        // Same dispatch rules as the failure path: synchronous, unspecified order, null entries
        // skipped.
        Iterator<PushEventListener> iterator = mPushEventCallback.values().iterator();
        while (iterator.hasNext()) {
            PushEventListener callback = iterator.next();
            if (callback != null) {
                callback.onPushEvent(pushEventData);
            }
        }
    }


    /**
     * Initialize and returns BleManager
     */
    private BleManager getBleManager() {
        // Every check and the lazy creation happen under locker, so two threads calling at once
        // cannot build two managers for the same key.
        synchronized (locker) {

            // This method throws rather than returning null when BLE is missing or a key is being
            // ended, so callers that only test for null still let these exceptions reach their own
            // callers.
            if (!isDeviceSupportBle()) {
                throw new RuntimeException("Trying to use a Bluetooth Low Energy feature on Android SDK API < 18");
            } else if (endingBooking) {

                String mess = "Key is being ended, please wait for response to this command before any further operations";
                OtaLogger.log(Log.ERROR, "CalleBexService", mess);
                throw new IllegalStateException(mess);

            } else {

                // First use after start or after killBluetooth: with no key in memory, the key
                // flagged as used in the database is adopted, and a missing one throws
                // IllegalStateException.
                if (mBleManager == null) {
                    if (mUsedKey == null) { /* we don't have any key to use */
                        Key usedKey = KeyDao.findUsed();
                        if (usedKey == null) {
                            String message = "No enabled and used key found, create and enable a key first, or switch to an enabled key";
                            OtaLogger.log(Log.ERROR, "CalleBexService", message);
                            throw new IllegalStateException(message);
                        } else {
                            setUsedKey(usedKey);
                        }
                    }

                    // Looked up with false here, while the action methods look up with true. When
                    // no virtual key is found the manager stays null and null is returned, which
                    // most callers turn into TOKENS_EMPTY.
                    VirtualKey key = KeyHelper.findVirtualKey(mUsedKey, false);
                    if (key != null) {
                        mBleManager = new BleManager(this, key.getBluetoothName(), googleApiClient);
                        // The general event listener is installed only on a newly built manager,
                        // right after creation, so it is never installed twice on one instance.
                        listenBleEvent();
                    } else {
                        OtaLogger.log(Log.ERROR, "CalleBexService", "The key used right now does not seems to be enabled");
                    }
                }
                return mBleManager;
            }
        }
    }


    /**
     * Returns the application context stored by onCreate, or null before any instance has been
     * created.
     */
    public static Context getContext() {
        Context context = mContext;
        return context;
    }

    /**
     * Return the events stored from NFC
     */
    private List<EventValue> getLastNfcEvents() {

        // A new NfcStorage is created on each call and read at once; nothing is cached in the
        // service.
        NfcStorage mNfcStorage = new NfcStorage(getApplicationContext());
        List<EventValue> events = mNfcStorage.getEventValues();

        return events;
    }

    /**
     * Return vehicle data stored from NFC
     */
    private Synthesis getLastNfcVehicleData() {

        NfcStorage mNfcStorage = new NfcStorage(getApplicationContext());
        Synthesis data = mNfcStorage.getSynthesis();

        return data;
    }

    /**
     * Lazily creates and returns the security manager
     */
    private PrefStore getSecurityManager() {

        // Built on first use and then reused. Every authentication check and preference read in
        // this class goes through this method.
        if (mOtaSecurityManager == null) {
            mOtaSecurityManager = new PrefStore();
        }
        PrefStore securityManager = mOtaSecurityManager;

        return securityManager;
    }

    /**
     * Retrieves vehicle data over BLE following the given event
     */
    final void getVehicleDataOnEvent(EventValue eventValue) {

        // sendKey is asked for a synthesis with the auto-renew flag read now;
        // EventSynthesisListener attaches the event to that synthesis before saving and
        // dispatching.
        try {
            getBleManager().sendKey(mUsedKey, true, getSecurityManager().isAutoRenew(), new EventSynthesisListener(eventValue));
        } catch (Exception e) {
            // If getBleManager or sendKey throws, the event is still logged as failed and
            // dispatched to listeners, only without a synthesis.
            OtaOperation otaOperation = CsmConverter.toOtaOperation(eventValue.getEventByte());
            OtaState otaState = CsmConverter.toOtaState(eventValue.getEventByte());
            log("listenBleEvent", "Registered listeners:" + mBleEventCallback.size(), LogSource.CSM, "onActionPerformed", "Op:" + otaOperation + ",St:" + otaState + ",Error:Exception", false);
            dispatchBleActionPerformed(otaOperation, otaState);
            return;
        }
    }

    private void initBroadcastReceivers() {

        // Each receiver is created and registered only while its field is null, so a repeated call
        // does not register a second one.
        if (bleStateReceiver == null) {
            bleStateReceiver = new BleStateReceiver(this);
            IntentFilter bleStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bleStateReceiver, bleStateFilter);
        }
        // The NFC receiver gets its own NfcStorage built on the service context; getLastNfcData
        // and its helpers read through separate NfcStorage instances built on the application
        // context.
        if (nfcReceiver == null) {
            NfcStorage mNfcStorage = new NfcStorage(this);
            nfcReceiver = new NfcActionReceiver(mNfcStorage, this);
            // The NFC receiver is registered for this custom action only, through the local broadcast manager.
            IntentFilter nfcActionFilter = new IntentFilter("com.callebex.sdk.NFC_EVENT");
            LocalBroadcastManager.getInstance(this).registerReceiver(nfcReceiver, nfcActionFilter);
        }

    }

    /**
     * Start Google api
     */
    private void initGoogleApiClient() {

        // Built once with the location API and this service as both connection callback listeners;
        // the same client is handed to each new BleManager.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // connect is called on every invocation, including when the client already existed.
        googleApiClient.connect();

    }

    /**
     * Initializes the API client with the stored server URL
     */
    private void initializeApi() {

        // The environment name is stored under the key PRODUCTION in the private CalleBexService
        // preferences; with nothing stored the default is Url.PRODUCTION.
        SharedPreferences preferences = getSharedPreferences("CalleBexService", MODE_PRIVATE);
        // Enum valueOf throws IllegalArgumentException when the stored text matches no Url
        // constant.
        Url url = Url.valueOf(preferences.getString("PRODUCTION", Url.PRODUCTION.toString()));
        mApi = new KeyManager(this, url);

    }


    // State advanced by the control-flow checks at the end of each method.


    final void killBluetooth() {
        // kill
        if (mUsedKey != null) {
            // Nothing happens when no key is in use, even if a manager exists. With a key in use,
            // the listener is removed before disconnecting, the manager field is cleared so the
            // next getBleManager builds a new one, and the foreground notification is dropped.
            if (mBleManager != null) {
                OtaLogger.log(Log.WARN, "CalleBexService", "killing bluetooth !");
                // Removed before disconnect, so that from then on this instance no longer forwards
                // to the listener installed by listenBleEvent.
                mBleManager.setListener(null);
                mBleManager.disconnect();
                mBleManager = null;

                stopKeepServiceAlive();
            }
            // Runs whenever a key was in use, even with no manager, so the next getBleManager
            // reloads the used key from the database.
            setUsedKey(null);
        }
    }

    private void listenBleEvent() {
        // Converts each raw event byte into an operation and a state. Engine start and stop and
        // door lock and unlock are not dispatched here: getVehicleDataOnEvent reads a synthesis
        // first and dispatches afterwards, so listeners hear of these actions once vehicle data
        // has been saved.
        mBleManager.setListener(new EventListener() {
            @Override
            public void onEvent(EventValue eventValue) {
                OtaOperation operation = CsmConverter.toOtaOperation(eventValue.getEventByte());
                OtaState state = CsmConverter.toOtaState(eventValue.getEventByte());

                OtaLogger.log(Log.DEBUG, "CalleBexService", "General action event [" + operation + ", " + state + "], registered callback: " + mBleEventCallback.size());

                // Any operation outside these four is logged and dispatched straight away.
                if (!Arrays.asList(
                        OtaOperation.ENGINE_START,
                        OtaOperation.ENGINE_STOP,
                        OtaOperation.LOCK_DOORS,
                        OtaOperation.UNLOCK_DOORS
                ).contains(operation)) {

                    log("listenBleEvent",
                            "Registered listeners:" + mBleEventCallback.size(),
                            LogSource.CSM,
                            "onActionPerformed",
                            "Op:" + operation + ",St:" + state,
                            true);
                } else {
                    getVehicleDataOnEvent(eventValue);
                    return;
                }

                dispatchBleActionPerformed(operation, state);
            }

            @Override
            public void onBluetoothStateChanged(BluetoothState newBluetoothState, BluetoothState oldBluetoothState) {
                // This method takes the new state first and the old second, the reverse of
                // dispatchBleStateChanged, which is why the call at the end swaps them.
                OtaLogger.log(Log.INFO, "CalleBexService", "General bluetooth state changed event, registered callback: " + mBleEventCallback.size());

                // new state sanity check
                if (newBluetoothState == BluetoothState.DISCONNECTED) {

                    // dismiss ongoing dialog
                    onDismissDialog();

                    // reset time session
                    isTimeSet = false;
                }

                // Only three transitions are logged: CONNECTING to CONNECTED, CONNECTED to
                // DISCONNECTED and DISCONNECTING to DISCONNECTED. Every change, logged or not, is
                // still dispatched below.
                if ((newBluetoothState == BluetoothState.CONNECTED && oldBluetoothState == BluetoothState.CONNECTING)
                        || (newBluetoothState == BluetoothState.DISCONNECTED && oldBluetoothState == BluetoothState.CONNECTED)
                        || (newBluetoothState == BluetoothState.DISCONNECTED && oldBluetoothState == BluetoothState.DISCONNECTING)) {
                    log(
                            "listenBleEvent",
                            null,
                            LogSource.CSM,
                            "onBluetoothStateChanged::" + newBluetoothState.toString(),
                            null,
                            true);
                }

                // Listeners receive old then new, matching dispatchBleStateChanged's parameter
                // order.
                dispatchBleStateChanged(oldBluetoothState, newBluetoothState);
            }
        });
    }

    /**
     * Saves one action log entry on databaseExecutor, then uploads every stored entry in one batch
     * unless an earlier batch is still pending.
     */
    final synchronized void log(final String method, final String inputParams, final LogSource source, final String result,
                                final String notes, final boolean success) {
        // The method only queues a task, so synchronized orders the queueing alone. The row is
        // written and the upload batch chosen later on databaseExecutor, after tasks queued before
        // it.
        databaseExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    // mUsedKey is read when the task runs, not when log was called, so a key
                    // switch in between tags the entry with the newer key, or with null after
                    // killBluetooth.
                    Key currentKey = mUsedKey;
                    Long otaId = currentKey == null ? null : currentKey.getOtaId();
                    LogAction logAction = new LogAction();
                    logAction.setSyncState(SyncState.NEW);
                    logAction.setDate(DateTime.now().toDate());
                    logAction.setInputParams(inputParams);
                    logAction.setKeyId(otaId);
                    logAction.setSender(source.name());
                    logAction.setNotes(notes);
                    logAction.setMethod(method);
                    logAction.setResult(result);
                    logAction.setSuccess(success);
                    logAction.save();
                    // Every stored row is read again, including rows from earlier runs and rows
                    // put back to NEW after a failed upload.
                    List<LogAction> allActions = new Select().from(LogAction.class).execute();
                    List<LogAction> pendingActions = new ArrayList<>();
                    // The batch is all rows or nothing. For example three NEW rows are all sent in
                    // one request and marked SYNC_IN_PROGRESS; a log call made before that request
                    // answers finds those rows and sends nothing, so its new row waits for the
                    // next call.
                    for (LogAction action : allActions) {
                        // nothing is sent while an earlier batch is still being synced
                        if (action.getSyncState() == SyncState.SYNC_IN_PROGRESS) {
                            pendingActions = null;
                            break;
                        }
                        pendingActions.add(action);
                    }
                    if (pendingActions != null && !pendingActions.isEmpty()) {
                        ActionsBody actionsBody = new ActionsBody();
                        actionsBody.setActions(ApiMapper.toApiLogEntries(pendingActions));
                        // Marked before the request goes out, so a later log task that runs before
                        // the answer sees a batch pending and skips uploading.
                        LogActionRepository.saveLogActions(pendingActions, SyncState.SYNC_IN_PROGRESS);
                        final List<LogAction> sentActions = pendingActions;
                        // The answer arrives on the API client's thread, so both branches queue
                        // their database work back onto databaseExecutor.
                        mApi.logActions(actionsBody, new ApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                databaseExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Deletes by state, not by the rows sent: every row still
                                        // marked SYNC_IN_PROGRESS when this runs is removed.
                                        new Delete().from(LogAction.class).where("SyncState = ?", SyncState.SYNC_IN_PROGRESS).execute();
                                    }
                                });
                            }

                            @Override
                            public void onError(HttpStatus status, ApiCode code) {
                                databaseExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The rows of this batch go back to NEW and are offered
                                        // again with the next log call.
                                        LogActionRepository.saveLogActions(sentActions, SyncState.NEW);
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception exception) {
                    // Any failure while writing or uploading is logged and swallowed, so the
                    // caller of log never sees it.
                    OtaLogger.log(Log.ERROR, "CalleBexService", "ERROR log " + exception.getLocalizedMessage());
                }
            }
        });
    }

    private void onReceivePushEvent(String message) {
        // Gson maps the JSON string onto PushMessage; a message that parses to null is ignored.
        PushMessage pushEvent = new Gson().fromJson(message, PushMessage.class);
        if (pushEvent == null) {
            return;
        }

        final Long keyId = pushEvent.getKeyId();
        OtaPushEvent pushAction = pushEvent.getMessageAction();
        // A null action is ignored, like any other unknown action.
        if (pushAction == null) {
            return;
        }
        // CREATE_KEY fetches that key and GET_KEYS fetches all keys before notifying push
        // listeners. RESTITUTE_KEY and CANCEL_KEY both end the key and both report RESTITUTE_KEY.
        // UPDATE_KEY and any other action do nothing.
        switch (pushAction) {
            case CREATE_KEY: {
                // getKey answers through GetKeyHandler; the anonymous callback then builds the
                // push data carrying the fetched key.
                getKey(
                        new OtaKeyRequest.GetKeyBuilder().setOtaId(keyId).create(),
                        new GetKeyCallback() {
                            @Override
                            public void onGetKey(OtaKey otaKey) {
                                OtaPushData pushData = new OtaPushData();
                                pushData.setOtaPushEvent(OtaPushEvent.CREATE_KEY);
                                pushData.setKeyId(keyId);
                                pushData.setOtaKey(otaKey);

                                com.callebex.sdk.service.CalleBexService2.this.dispatchPushEventSuccess(pushData);
                            }

                            @Override
                            public void onApiError(HttpStatus status, ApiCode apiCode) {
                                OtaPushData pushData = new OtaPushData();
                                pushData.setOtaPushEvent(OtaPushEvent.CREATE_KEY);
                                pushData.setKeyId(keyId);

                                dispatchPushEventFailure(pushData, status, apiCode);
                            }
                        });
                return;
            }
            case RESTITUTE_KEY:
            case CANCEL_KEY:
                // endKey throws for an unauthenticated SDK or an invalid request. The catch turns
                // that into a push failure with HTTP_UNDEFINED and ERROR_SDK_OBJECT_NOT_FOUND
                // instead of letting it leave onStartCommand.
                try {
                    endKey(
                            new OtaKeyRequest.EndKeyBuilder(keyId).create(),
                            new EndKeyCallback() {
                                @Override
                                public void onEndKey(OtaKey otaKey) {
                                    OtaPushData pushData = new OtaPushData();
                                    pushData.setOtaPushEvent(OtaPushEvent.RESTITUTE_KEY);
                                    pushData.setKeyId(keyId);
                                    pushData.setOtaKey(otaKey);

                                    com.callebex.sdk.service.CalleBexService2.this.dispatchPushEventSuccess(pushData);
                                }

                                @Override
                                public void onApiError(HttpStatus status, ApiCode apiCode) {
                                    OtaPushData pushData = new OtaPushData();
                                    pushData.setOtaPushEvent(OtaPushEvent.RESTITUTE_KEY);
                                    pushData.setKeyId(keyId);

                                    dispatchPushEventFailure(pushData, status, apiCode);
                                }
                            });
                } catch (Exception e) {
                    OtaLogger.log(Log.ERROR, "CalleBexService", "IllegalArgumentException: " + e.getLocalizedMessage());

                    OtaPushData pushData = new OtaPushData();
                    pushData.setOtaPushEvent(OtaPushEvent.RESTITUTE_KEY);
                    pushData.setKeyId(keyId);

                    dispatchPushEventFailure(pushData, HttpStatus.HTTP_UNDEFINED, ApiCode.ERROR_SDK_OBJECT_NOT_FOUND);
                    break;
                }
                return;
            case UPDATE_KEY: {
                return;
            }
            case GET_KEYS: {
                // A push listener receives the key list on success and only the event type on
                // failure.
                getKeys(new GetKeysCallback() {
                    @Override
                    public void onGetKeys(List<OtaKey> list) {
                        OtaPushData pushData = new OtaPushData();
                        pushData.setOtaPushEvent(OtaPushEvent.GET_KEYS);
                        pushData.setOtaKeyList(list);

                        com.callebex.sdk.service.CalleBexService2.this.dispatchPushEventSuccess(pushData);
                    }

                    @Override
                    public void onApiError(HttpStatus status, ApiCode apiCode) {
                        OtaPushData pushData = new OtaPushData();
                        pushData.setOtaPushEvent(OtaPushEvent.GET_KEYS);

                        dispatchPushEventFailure(pushData, status, apiCode);
                    }
                });
                return;
            }
            default:
                break;
        }
    }

    private void openInternalSession(final OtaSessionRequest keyRequest, String deviceId, final AuthenticateCallback authenticateCallback) {
        // The session request travels with the device language, for example en, and the push id,
        // which is null when push registration was skipped or is unsupported.
        OtaSessionBody body = new OtaSessionBody(keyRequest);

        String lang = Locale.getDefault().getLanguage();

        body.setLocale(lang);
        body.setPushDeviceId(deviceId);

        // update secret value
        getSecurityManager().setSecret(keyRequest.getDeviceToken());

        // ota manager call
        mApi.authenticate(body, new ApiCallback() {
            @Override
            public void onSuccess(Object nothing) {
                // Success calls authenticateCallback directly on the thread the API answered on;
                // errors go through dispatchApiFailure, which posts to the main thread.
                if (authenticateCallback != null) {
                    authenticateCallback.onAuthenticated();
                }
            }

            @Override
            public void onError(HttpStatus status, ApiCode apiCode) {
                // A refused credential here also triggers resetSdkValues before the caller is
                // told.
                dispatchApiFailure(authenticateCallback, status, apiCode);
            }
        });
    }

    /**
     * Marks every stored log action as new again, on the database executor.
     */
    private void resetLogState() {
        // Called from onCreate. A row left SYNC_IN_PROGRESS by a run that stopped before its
        // upload answered would block every later upload, because log sends nothing while any row
        // is in that state.
        databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<LogAction> list = new Select().from(LogAction.class).execute();
                    // Every row, whatever its state, is written back as NEW.
                    if (list != null && !list.isEmpty()) {
                        LogActionRepository.saveLogActions(list, SyncState.NEW);
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        });
    }

    /**
     * Deletes the stored keys and vehicle data, resets the session flags,
     * stops Bluetooth, regenerates the credentials and reloads the API.
     */
    private void resetSdkValues() {
        // Wipes local data and session state, then regenerates credentials and rebuilds the API
        // client; runs on the calling thread.
        OtaLogger.log(Log.WARN, "CalleBexService", "resetSdkValues() erase all data");
        // Rows are deleted in this order: full syntheses, last syntheses, virtual keys, vehicles,
        // keys. A failure stops the deletes that follow but not the rest of the reset.
        try {
            // key manager
            new Delete().from(VehicleSynthesis.class).execute();
            new Delete().from(LastVehicleSynthesis.class).execute();
            new Delete().from(VirtualKey.class).execute();
            new Delete().from(Vehicle.class).execute();
            new Delete().from(Key.class).execute();

        } catch (Exception e) {
            OtaLogger.log(Log.WARN, "CalleBexService", "resetSdkValues() Exception: " + e.getLocalizedMessage());
        }

        // reset internal variables
        getSecurityManager().setDefaultFlag(false);
        // The next session must set the vehicle clock again.
        isTimeSet = false;

        // reset BLE service
        killBluetooth();

        // re-generate credentials
        String token = getSecurityManager().regenerateCredentials();
        // The token itself is never logged, only whether one was produced.
        OtaLogger.log(Log.DEBUG, "CalleBexService", "New AccessDeviceToken generated: " + (token != null ? "****" : "null"));

        // reload the API
        Url server = Url.valueOf(getSharedPreferences("CalleBexService", Context.MODE_PRIVATE).getString("PRODUCTION", Url.PRODUCTION.toString()));

        // Rebuilt from the environment stored in preferences, so configureEnvironment replaces
        // this client after storing a new value.
        mApi = new KeyManager(this, server);
    }


    private LastVehicleSynthesis saveSynthesis(VehicleSynthesis vehicleSynthesis) {
        // Nothing is stored for an empty synthesis; callers get null.
        if (vehicleSynthesis == null || vehicleSynthesis.getRawSynthesis() == null) {
            return null;
        }

        // Fall back on the stored used key
        if (mUsedKey == null) {
            // Falls back on the key flagged as used in the database and adopts it through
            // setUsedKey.
            Key key = KeyDao.findUsed();
            if (key == null) {
                OtaLogger.log(Log.ERROR, "CalleBexService", "No used key found ??!!");
                return null;
            }
            setUsedKey(key);
        }

        // The full synthesis row is saved before the merge, so the history keeps every reading
        // even when the merge stops below.
        vehicleSynthesis.save();

        // syncVehicleData queues its task on databaseExecutor; it throws CoreException when the
        // SDK is not authenticated, which stops this method before the merge.
        syncVehicleData(null);

        // Without a vehicle there is no LastVehicleSynthesis to merge into; the full row saved
        // above is kept.
        if (mUsedKey.getVehicle() == null) {
            OtaLogger.log(Log.ERROR, "LastVehicleSynthesisService", "No vehicle found in key object, abort command");
            return null;
        }

        // Each vehicle has one LastVehicleSynthesis row that is updated in place; a new row is
        // made only the first time.
        LastVehicleSynthesis vehicleSynthesisRef = mUsedKey.getVehicle().getLastVehicleSynthesis();

        if (vehicleSynthesisRef == null) {
            vehicleSynthesisRef = new LastVehicleSynthesis();
        }

        // Mileage only moves up. With 1200 stored, a reading of 1150 is ignored and a reading of
        // 1250 replaces it along with its capture date.
        if (vehicleSynthesisRef.getMileage() == null || vehicleSynthesis.getSynthesis().getMileageCurrent() > vehicleSynthesisRef.getMileage()) {
            vehicleSynthesisRef.setMileage(vehicleSynthesis.getSynthesis().getMileageCurrent());
            vehicleSynthesisRef.setLastMileageCaptureDate(vehicleSynthesis.getSynthesis().getDate().toDate());
        }

        // The level is replaced on any change unless the reading equals
        // Synthesis.UNAVAILABLE_VALUE, so a missing reading keeps the previous level and its date.
        if (vehicleSynthesisRef.getEnergyLevel() == null || vehicleSynthesis.getSynthesis().getEnergyCurrent() != vehicleSynthesisRef.getEnergyLevel()) {
            if (vehicleSynthesis.getSynthesis().getEnergyCurrent() != Synthesis.UNAVAILABLE_VALUE) {
                vehicleSynthesisRef.setEnergyLevel(vehicleSynthesis.getSynthesis().getEnergyCurrent());
                vehicleSynthesisRef.setLastEnergyCaptureDate(vehicleSynthesis.getSynthesis().getDate().toDate());
            }
        }

        // Units, energy type, engine state and the fields further down are overwritten on every
        // save, unlike mileage and energy.
        vehicleSynthesisRef.setOdometerUnit(vehicleSynthesis.getSynthesis().getOdometerUnit());
        vehicleSynthesisRef.setEnergyType(vehicleSynthesis.getSynthesis().getEnergyType());
        vehicleSynthesisRef.setFuelUnit(vehicleSynthesis.getSynthesis().getFuelUnit());

        // A synthesis without a doors state keeps the last known one.
        if (vehicleSynthesis.getDoorsState() != null) {
            vehicleSynthesisRef.setDoorsState(vehicleSynthesis.getDoorsState());
        }

        vehicleSynthesisRef.setEngineRunning(vehicleSynthesis.getSynthesis().isEngineRunning());

        // Phone position fields are copied together and only when a capture date is present.
        if (vehicleSynthesis.getPhoneGpsCaptureDate() != null) {
            vehicleSynthesisRef.setPhoneGpsAccuracy(vehicleSynthesis.getPhoneGpsAccuracy());
            vehicleSynthesisRef.setPhoneGpsLongitude(vehicleSynthesis.getPhoneGpsLongitude());
            vehicleSynthesisRef.setPhoneGpsLatitude(vehicleSynthesis.getPhoneGpsLatitude());
            vehicleSynthesisRef.setPhoneGpsCaptureDate(vehicleSynthesis.getPhoneGpsCaptureDate());
        }

        // A vehicle fix is kept only when both coordinates are non-zero; for example latitude 0
        // with longitude 5 keeps the previous position and date.
        if (vehicleSynthesis.getGpsLatitude() != 0) {
            if (vehicleSynthesis.getGpsLongitude() != 0) {
                vehicleSynthesisRef.setGpsLongitude(Float.valueOf(vehicleSynthesis.getGpsLongitude()));
                vehicleSynthesisRef.setGpsLatitude(Float.valueOf(vehicleSynthesis.getGpsLatitude()));
                vehicleSynthesisRef.setLastGpsCaptureDate(vehicleSynthesis.getGpsCaptureDate());
            }
        }

        // The general capture date always moves to this synthesis, even when mileage or energy
        // kept older values.
        vehicleSynthesisRef.setLastCaptureDate(vehicleSynthesis.getSynthesis().getDate().toDate());
        vehicleSynthesisRef.setBatteryVoltage(vehicleSynthesis.getSynthesis().getBatteryVoltage());
        // Mirrors the battery voltage of the last merged synthesis on the service.
        vehicleVoltage = vehicleSynthesis.getSynthesis().getBatteryVoltage();
        vehicleSynthesisRef.setActiveDtcNumber(vehicleSynthesis.getSynthesis().getActiveDtcErrorCode());
        vehicleSynthesisRef.setConnectedToCharger(vehicleSynthesis.getSynthesis().isConnectedToLoader());
        vehicleSynthesisRef.setMalfunctionIndicatorLamp(vehicleSynthesis.getSynthesis().isMalfunctionIndicatorLamp());
        vehicleSynthesisRef.save();
        // A first synthesis is a new row: the vehicle points at it from now on.
        Vehicle vehicle = mUsedKey.getVehicle();
        vehicle.setLastVehicleSynthesis(vehicleSynthesisRef);
        vehicle.save();

        return vehicleSynthesisRef;
    }


    /**
     * Returns without calling either listener method when the time, the used key or its vehicle is
     * missing.
     */
    private void setSecuredRtcTime(RtcTime time, RtcTimeListener callback) {
        if (time == null) {
            return;
        }

        if (this.mUsedKey == null) {
            return;
        }

        if (this.mUsedKey.getVehicle() == null) {
            return;
        }

        // The vehicle's server id and the challenge's random value go to the server;
        // SecuredRtcTimeCallback carries the answer back to the vehicle and then to the listener.
        this.mApi.fetchRtcTime(this.mUsedKey.getVehicle().getOtaId(),
                time.getRandom(), new SecuredRtcTimeCallback(this, callback));
    }

    /**
     * One object plays three roles: API callback for the server's secured time, FinishListener for
     * writing that time over BLE, and Runnable that reports NO_TIME_SET on the main thread after
     * an API error.
     */
    private final class SecuredRtcTimeCallback implements ApiCallback,
            FinishListener, Runnable {

        /**
         * The listener created in configureCsmTime; it may be null only if a caller passes null.
         */
        public RtcTimeListener callback;
        public CalleBexService2 outerService;

        public SecuredRtcTimeCallback(CalleBexService2 service, RtcTimeListener callback) {
            this.outerService = service;
            this.callback = callback;
        }

        @Override
        public void onError(HttpStatus httpStatus, ApiCode apiErrorCode) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "setSecuredRtcTime() Api Error: " + apiErrorCode
                    + ", HTTP Status: " + httpStatus);

            // run() calls the listener without a null check, so the post is only made when one
            // exists.
            if (this.callback != null) {
                // Protect against NPE before posting
                this.outerService.mainThread.post(this);
            }
        }

        @Override
        public void onSuccess(Object apiResult) {
            // Hand the secured RTC time received from the server to the BLE manager
            String securedRtcTime = (String) apiResult;

            // If the manager was cleared since the challenge was read, the secured time is dropped
            // and neither listener method runs.
            if (this.outerService.mBleManager != null) {
                // The API answer is cast to String as the secured time and handed to the BLE
                // manager with this object as FinishListener.
                this.outerService.mBleManager.setSecuredRtcTime(securedRtcTime, this);
            }
        }

        @Override
        public void onError(BleError errorCode) {
            // A failed write is logged as an internal failure before the listener hears of it.
            this.outerService.log("setSecuredRtcTime", null, LogSource.INTERNAL,
                    "onSdkBleError::" + errorCode, null, false);

            if (this.callback != null) {
                this.callback.onError(errorCode);
            }
        }

        @Override
        public void onFinished() {
            this.outerService.log("setSecuredRtcTime", null, LogSource.INTERNAL,
                    "onTimeSet", null, true);

            if (this.callback != null) {
                // onRtcFailed is the method configureCsmTime treats as the clock having been set.
                this.callback.onRtcFailed();
            }
        }

        @Override
        public void run() {
            // Runs on the main thread through the post in the API onError.
            this.callback.onError(BleError.NO_TIME_SET);
        }
    }

    final void setUsedKey(Key usedKey) {
        // The service field and the NFC receiver must point at the same key.
        this.mUsedKey = usedKey;

        // The receiver exists only after onCreate has run initBroadcastReceivers.
        if (this.nfcReceiver != null) {
            this.nfcReceiver.setKey(usedKey);
        }
    }

    /**
     * Prevent Android from stopping the service when the activity hides
     */
    private void startKeepServiceAlive() {
        // Uses the notification supplied by the Application when it implements
        // OtaNotificationInterface. The finally block also runs after a ClassCastException, so a
        // default notification is built whenever none was obtained and the service always reaches
        // startForeground.
        Notification notif = null;

        try {
            notif = ((OtaNotificationInterface) getApplication()).getNotification();
        } catch (ClassCastException ex) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "The Application class from the project does not implement "
                    + "the OtaNotificationInterface class");
        } finally {
            if (notif == null) {
                OtaLogger.log(Log.WARN, "CalleBexService", "Notification was set to null, using Default notification object!");

                // From API 26 a notification must name an existing channel, so the low-importance
                // channel is created first; creating an existing channel id again leaves that
                // channel in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("sdk_service", "SDK service", NotificationManager.IMPORTANCE_LOW);
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                    notif = new Notification.Builder(this, "sdk_service")
                            .setSmallIcon(R.drawable.ic_launcher).build();
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    notif = new Notification.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher).build();
                } else {
                    notif = new Notification();
                }
            }

            // The same notification id from KeycoreApplication is reused, so a repeated call
            // updates one notification instead of adding another.
            startForeground(KeycoreApplication.NOTIFICATION_ID, notif);
        }
    }

    /**
     * Release the keep alive notification.
     */
    private void stopKeepServiceAlive() {
        try {
            // true removes the notification as well; any failure is ignored.
            stopForeground(true);
        } catch (Exception ex) {
            // Failures are ignored
        }
    }

    /**
     * Called once the vehicle is disconnected: the keep-alive notification shown while connected
     * is released.
     */
    private void onDismissDialog() {
        // Called from listenBleEvent when the state becomes DISCONNECTED.
        stopKeepServiceAlive();
    }

    /**
     * Called after a requested disconnection: the next connection configures the vehicle's clock
     * again.
     */
    private void resetSession() {
        // Runs after a requested disconnection completes; disconnect() already cleared the flag
        // before the request.
        isTimeSet = false;
    }

    /**
     * Stops handing out the key being emitted over NFC (the key being ended).
     */
    final void forceStopKeyEmit() {
        // Only clears the field; nothing else happens here.
        emitKey = null;
    }

    /**
     * Removes the stored tokens linked to the given key
     * @return false if the key is null or not found
     */
    public boolean cleanTokens(final OtaKey key) {
        // Deletes the virtual keys of the stored key found by ota id or external id; the key row
        // itself stays.
        if (key != null) {
            final Model keyToDelete = KeyHelper.findKey(key.getOtaId(), key.getExtId());

            if (keyToDelete == null) {
                return false;
            }

            // Only the row id of the found key is needed, which is why it is held as a plain
            // Model.
            VirtualKeyDao.deleteByKeyId(keyToDelete.getId());

            return true;
        }

        return false;
    }


    public void closeSession() {
        // With true this wipes all local keys and vehicle data and regenerates credentials; the
        // returned credentials are discarded.
        this.getAccessDeviceToken(true);
    }

    public void configureEnvironment(final Url url) {

        // A null environment is logged and ignored rather than thrown.
        if (url == null) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "configureEnvironment() field missing");
            return;
        }

        SharedPreferences preferences = this.getSharedPreferences("CalleBexService", Context.MODE_PRIVATE);
        // Choosing the environment already stored changes nothing and keeps local data.
        if (Url.valueOf(preferences.getString("PRODUCTION", Url.PRODUCTION.toString())) == url) {
            OtaLogger.log(Log.WARN, "CalleBexService", "configureEnvironment() Environment already configured with this value");
            return;
        }

        // Local keys and vehicle data are wiped before the new environment is stored.
        this.resetSdkValues();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PRODUCTION", url.toString());
        editor.apply();
        // resetSdkValues built a client from the old stored value, so it is replaced once the new
        // value has been saved.
        mApi = new KeyManager(this, url);
    }

    public boolean configureNetworkTimeouts(int connectTimeoutInSeconds, int readTimeoutInSeconds) {
        long readTimeout = readTimeoutInSeconds;
        // Both values are stored in PrefStore's expiresAt slot for read (default 20) and counter
        // slot for connect (default 10). With nothing stored, connect 10 and read 20 return true
        // without reconfiguring the client.
        if (getSecurityManager().getExpiresAt(20L) == readTimeout) {
            long counter = getSecurityManager().getCounter(10L);
            if (counter == connectTimeoutInSeconds) {
                OtaLogger.log(Log.WARN, "CalleBexService", "Same value referenced for timeouts, no need to initialize again!");
                return true;
            }
        }

        long connectTimeout = connectTimeoutInSeconds;
        // Each timeout must lie between 8 and 60 seconds inclusive, connect checked first. Connect
        // 30 with read 5 fails on the read check; connect 5 fails before read is looked at;
        // connect 30 with read 40 is stored and applied.
        if (connectTimeout <= 60L) {

            if (connectTimeout >= 8L) {
                if (readTimeout <= 60L) {
                    if (readTimeout >= 8L) {
                        getSecurityManager().setExpiresAt(readTimeout);
                        getSecurityManager().setCounter(connectTimeout);
                        mApi.reconfigure(connectTimeoutInSeconds, readTimeoutInSeconds);
                        return true;
                    }
                }

                OtaLogger.log(Log.WARN, "CalleBexService", "Read timeout not in min max value (8<<Value<<60");
                return false;
            }
        }

        OtaLogger.log(Log.WARN, "CalleBexService", "Connect timeout not in min max value (8<<Value<<60");
        return false;
    }

    public void connect(final boolean showNotification, final BleConnectionCallback callback) {

        // Unlike the BLE errors below, a missing session throws CoreException instead of reaching
        // the callback.
        if (!this.getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        // getBleManager throws when BLE is missing or a key is being ended; a null result means no
        // virtual key for the used key.
        if (this.getBleManager() == null) {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }

            return;
        }

        // The connection is confirmed in two steps: a link result, then a version measure.
        // onConnected is called only from the measure step, whether the measure succeeds or fails.
        final class ConnectionListener implements StatusListener, MeasureListener {
            public CalleBexService2 service;
            public boolean showNotification;
            public BleConnectionCallback callback;

            public ConnectionListener(CalleBexService2 service, boolean showNotification, BleConnectionCallback callback) {
                this.service = service;
                this.showNotification = showNotification;
                this.callback = callback;
            }

            @Override
            public final void onStateChanged(int rssi) {
                // Cleared before measuring so versions of a previous vehicle are never used with
                // this connection.
                this.service.csmVersion = null;
                this.service.bleVersion = null;
                this.service.log("connect", "showNotification::" + this.showNotification, LogSource.EXTERNAL, "onConnected", "RSSI:" + rssi, true);
                if (this.showNotification) {
                    this.service.startKeepServiceAlive();
                }

                // Measuring starts right after the link comes up; the keep-alive notification,
                // when asked for, is already running.
                this.service.getBleManager().startMeasure(this);
            }

            @Override
            public final void onMeasured(Float csmVersion, Float bleVersion) {
                // These versions decide in the three-argument unlockDoors whether the no-auth
                // unlock can be used.
                this.service.csmVersion = csmVersion;
                this.service.bleVersion = bleVersion;
                if (this.callback != null) {
                    this.callback.onConnected();
                }
            }

            @Override
            public final void onError(int rssi, BleError error) {
                this.service.log("connect", "showNotification::" + this.showNotification, LogSource.EXTERNAL, "onConnectionError::" + error, "RSSI:" + rssi, false);
                if (this.callback != null) {
                    this.callback.onBleError(error);
                }
            }

            @Override
            public final void onError(BleError error) {
                // A failed measure still reports onConnected; the versions stay null, so
                // unlockDoors falls back on plain UNLOCK_DOORS.
                if (this.callback != null) {
                    this.callback.onConnected();
                }
            }
        }

        // The connection error path logs the RSSI and passes the error, while success waits for
        // the measure.
        this.getBleManager().connect(new ConnectionListener(this, showNotification, callback));
    }

    public void createKey(OtaKeyRequest keyRequest, CreateKeyCallback callback) {
        // Checks run in order: session, null request, request validity; the result arrives later
        // through CreateKeyApiCallback.
        boolean active = this.getSecurityManager().isActive();

        if (!active) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (keyRequest != null) {
            if (keyRequest.isValid()) {
                OtaKeyPayload payload = new OtaKeyPayload(keyRequest);
                this.mApi.createKey(payload, new CreateKeyApiCallback(this, callback));
                return;
            }
        }

        String message;
        if (keyRequest == null) {
            message = "OtaKeyRequest object cannot be null";
        } else {
            message = "OtaKeyRequest has missing mandatory fields";
        }

        throw new IllegalArgumentException(message);
    }

    public void debugSetAccessDevice(String accessDeviceId, String accessDeviceSecret) {
        if (OtaLogger.isInDebugMode()) {
            OtaLogger.log(Log.WARN, "CalleBexService", "Only available for debugging purposes, do not forget to remove when releasing");
            // Credentials are written only in debug mode; in release mode the call only logs an
            // error.
            this.getSecurityManager().saveCredentials(accessDeviceId, accessDeviceSecret);
            return;
        }

        OtaLogger.log(Log.ERROR, "CalleBexService", "Not available in release mode, use CalleBexApplication#setDebugMode(boolean) to change this for debugging purposes");
    }

    public void disableEngine(final boolean blockGsm, final BleDisableEngineCallback callback) {
        // Checks run in order: session, manager, then a virtual key found with findVirtualKey(...,
        // true). Missing manager or key answers TOKENS_EMPTY synchronously on the caller's thread.
        boolean active = this.getSecurityManager().isActive();

        if (!active) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (this.getBleManager() == null) {

            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }

            return;
        }

        VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
        if (virtualKey != null) {
            // blockGsm is passed as the first flag of performVehicleAction and to
            // DisableEngineListener, which receives the result.
            this.getBleManager().performVehicleAction(blockGsm, this.getSecurityManager().isAutoRenew(), VehicleAction.DISABLE_ENGINE, mUsedKey, virtualKey, new DisableEngineListener(this, callback, blockGsm));
            return;
        }


        if (callback != null) {
            callback.onBleError(BleError.TOKENS_EMPTY);
        }

    }

    public void disconnect(final BleDisconnectionCallback callback) {
        if (!this.getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        // Without a manager the callback gets TOKENS_EMPTY and nothing is sent.
        if (this.getBleManager() != null) {
            // Cleared before the request, so the clock is set again next session even if the
            // disconnection fails.
            this.isTimeSet = false;
            this.getBleManager().requestDisconnect(new SimpleListener() {

                @Override
                public final void onDone() {
                    // On completion the entry is logged and resetSession clears the clock flag
                    // again.
                    CalleBexService2.this.log("disconnect", null, LogSource.EXTERNAL, "onDisconnected", null, true);
                    CalleBexService2.this.resetSession();
                    if (callback != null) {
                        callback.onDisconnected();
                    }
                }

                @Override
                public final void onError(BleError error) {
                    CalleBexService2.this.log("disconnect", null, LogSource.EXTERNAL, "onSdkBleError::" + error, null, false);
                    if (callback != null) {
                        callback.onBleError(error);
                    }
                }
            });
            return;
        }

        if (callback != null) {
            callback.onBleError(BleError.TOKENS_EMPTY);
        }

    }



    /**
     * Permit to ask engine starting or closing
     *
     * @param enable   requested engine state
     * @param callback object listening for starting or closing engine response
     */
    public void enableEngine(final boolean enable, final BleEnableEngineCallback callback) {
        // Same order of checks as the other vehicle actions: session, manager, then a virtual key
        // found with findVirtualKey(..., true).
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        BleManager bleManager = getBleManager();
        if (bleManager != null) {
            final VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
                return;
            }
            // enable is passed both as the first performVehicleAction flag and to
            // EnableEngineListener, which answers the callback.
            getBleManager().performVehicleAction(enable, getSecurityManager().isAutoRenew(), VehicleAction.ENABLE_ENGINE, mUsedKey, virtualKey, new EnableEngineListener(this, callback, enable));
            return;
        }
        if (callback != null) {
            callback.onBleError(BleError.TOKENS_EMPTY);
        }
    }

    /**
     * Permit to enable a key
     *
     * @param request  containing key id to enable
     * @param callback object listening for enabling key response
     */
    public void enableKey(OtaKeyRequest request, final EnableKeyCallback callback) {
        // A missing session throws CoreException; a null or invalid request throws
        // IllegalArgumentException.
        boolean active = getSecurityManager().isActive();
        if (!active) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (request != null) {
            boolean valid = request.isValid();
            if (valid) {
                // EnableKeyHandler receives the server answer and informs the callback.
                mApi.enableKey(new OtaKeyPayload(request), new EnableKeyHandler(this, callback));
                // The response arrives later through the callback.
                return;
            }
        }
        String s;
        if (request == null) {
            s = "OtaKeyRequest object cannot be null";
        } else {
            s = "OtaKeyRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(s);
    }

    /**
     * Sets whether the phone GPS position may be used.
     *
     * @param enable yes, the phone GPS position can be used
     */
    public void enablePhoneGpsPosition(boolean enable) {
        // The phone GPS choice is stored as PrefStore's auto-renew flag, which every vehicle
        // action and synthesis read passes on to the BLE manager.
        getSecurityManager().setAutoRenew(enable);
    }

    /**
     * Permit to end a key
     *
     * @param request  containing key id to end
     * @param callback object listening for given key ending response
     */
    public void endKey(final OtaKeyRequest request, final EndKeyCallback callback) {
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // Validation runs under locker; an exception thrown inside still releases the monitor.
        synchronized (locker) {
            if (request == null || !request.isValid()) {
                throw new IllegalArgumentException(request == null ? "OtaKeyRequest object cannot be null"
                        : "OtaKeyRequest has missing mandatory fields");
            }
            // Ending the key happens on databaseExecutor in KeyCallbackTask, so endKey returns
            // before the key is ended and the result arrives through the callback.
            databaseExecutor.execute(new KeyCallbackTask(this, request, callback));
        }
    }

    /**
     * @param request  containing mandatory parameters for token creation
     * @param callback object containing response method
     */
    public void generateVirtualKeys(OtaKeyRequest request, final GenerateTokensCallback callback) {
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (request != null) {
            if (request.isValid()) {
                // GenerateTokensHandler receives the server answer for the new virtual keys.
                mApi.generateToken(new OtaKeyPayload(request), new GenerateTokensHandler(this, callback));
                return;
            }
        }
        String s;
        if (request == null) {
            s = "OtaKeyRequest object cannot be null";
        } else {
            s = "OtaKeyRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(s);
    }

    /**
     * Returns the current access device token.
     */
    public String getAccessDeviceToken() {
        // With false nothing is reset; the stored credentials are only read.
        String accessDeviceToken = getAccessDeviceToken(false);
        return accessDeviceToken;
    }

    /**
     * Method for getting current appId
     */
    public String getAppId() {
        // The app id is PrefStore's token, the value the onCreate banner masks.
        String appId = getSecurityManager().getToken();
        return appId;
    }

    /**
     * Permit to retrieve current bluetooth adapter state
     */
    public BluetoothState getBluetoothState() {
        boolean active = getSecurityManager().isActive();
        if (!active) {
            throw new CoreException("The SDK is not authenticated.");
        }
        BluetoothState bluetoothState;
        // getBleManager can throw, or return null so getState throws NullPointerException; both
        // are caught and reported as DISCONNECTED.
        try {
            bluetoothState = getBleManager().getState();
        } catch (Exception e) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "getBluetoothState::Error::" + e.getMessage());
            return BluetoothState.DISCONNECTED;
        }
        return bluetoothState;
    }

    /**
     * Permit to get a key.
     *
     * @param request  containing keyId
     * @param callback object containing key response and error methods
     */
    public void getKey(OtaKeyRequest request, final GetKeyCallback callback) {
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (request != null) {
            if (request.isValid()) {
                // GetKeyHandler receives the server answer for this single key.
                mApi.fetchKey(new OtaKeyPayload(request), new GetKeyHandler(this, callback));
                return;
            }
        }
        String s;
        if (request == null) {
            s = "OtaKeyRequest object cannot be null";
        } else {
            s = "OtaKeyRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(s);
    }

    /**
     * Permit to retrieve all keys.
     * Callback will be sent with all keys as callback parameter
     *
     * @param callback object containing response method
     */
    public void getKeys(final GetKeysCallback callback) {
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // No request is needed; GetKeysResultHandler receives the full key list.
        mApi.getKeys(new GetKeysResultHandler(this, callback));
    }

    /**
     * Permit to get last NFC data
     *
     * @param callback Allow to get part of NFC data
     */
    public void getLastNfcData(LastNfcDataCallback callback) {
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        try {
            // Every failure in this block is an NfcException, so each ends in onNfcError on the
            // caller's thread.
            if (!isDeviceSupportNfc()) {
                throw new NfcException("Device does not support NFC", NfcError.FEATURE_NOT_AVAILABLE);
            }
            Synthesis lastNfcVehicleData = getLastNfcVehicleData();
            // Only the raw synthesis is copied into a fresh VehicleSynthesis for conversion; a
            // missing stored synthesis makes it null.
            VehicleSynthesis vehicleSynthesis = new VehicleSynthesis();
            if (lastNfcVehicleData != null) {
                vehicleSynthesis.setRawSynthesis(lastNfcVehicleData.getRawSynthesis());
            } else {
                vehicleSynthesis = null;
            }
            // The callback is used only with both a synthesis and at least one event; the state
            // comes from the first stored event.
            List<EventValue> lastNfcEvents = getLastNfcEvents();
            if (vehicleSynthesis != null) {
                if (lastNfcEvents != null) {
                    if (!lastNfcEvents.isEmpty()) {
                        if (callback != null) {
                            callback.onNfcLastData(CsmConverter.toOtaState(lastNfcEvents.get(0).getEventByte()),
                                    OtaDataConverter.toOtaVehicleData(vehicleSynthesis));
                        }
                        return;
                    }
                }
            }
            // No vehicle data or no event recorded from the last NFC exchange
            throw new NfcException("No NFC operation occurred", NfcError.NO_OPERATION);
        } catch (NfcException e) {
            if (callback != null) {
                callback.onNfcError(e.getError());
            }
        }
    }


    //<editor-fold desc="Fields">
    // Shared state of the branch checks


    {
        // Instance initialisers and field initialisers run in textual order, so this assignment
        // runs after the field initialiser above and databaseExecutor holds this executor.
        databaseExecutor = Executors.newSingleThreadExecutor();
    }


    //</editor-fold>

    //<editor-fold desc="Public API">

    public void getLocalKeys(final DataLoader<List<OtaKey>> dataLoader) {
        // Unlike the synchronous getLocalKeys, the query runs on databaseExecutor and the keys
        // reach the DataLoader from GetLocalKeysTask.
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        GetLocalKeysTask localKeysTask = new GetLocalKeysTask(this, dataLoader);
        databaseExecutor.execute(localKeysTask);
    }

    public OtaKey getOtaKey(Long otaId, String extId) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        // Either id is enough for the lookup; with both null the call throws.
        if (otaId == null && extId == null)
            throw new IllegalArgumentException("otaId or extId should be present");

        // Runs on the caller's thread; a missing key is passed to the converter as null.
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
        // -1 means no key was given or found; otherwise the count of VirtualKey rows linked to the
        // stored key, 0 when there are none.
        int result = -1;
        if (key != null) {
            Key storedKey = KeyHelper.findKey(key.getOtaId(), key.getExtId());
            if (storedKey != null) {
                // Runs on the caller's thread against the VirtualKey table's Key column.
                List<VirtualKey> vkList = new Select()
                        .from(VirtualKey.class)
                        .where("Key = ?", storedKey.getId())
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
        if (mUsedKey == null) {
            // Only when nothing is in memory is the database asked; setUsedKey also hands the
            // result to the NFC receiver, and null is stored when no key is flagged as used.
            setUsedKey(KeyDao.findUsed());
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
        // Only the ota id is used here, even though OtaKey also carries an external id.
        Key storedKey = KeyDao.findById(key.getOtaId().longValue());
        if (storedKey != null) {
            if (storedKey.getVehicle() != null && storedKey.getVehicle().getLastVehicleSynthesis() != null) {
                lastVehicleSynthesis = storedKey.getVehicle().getLastVehicleSynthesis();
            } else {
                OtaLogger.log(Log.WARN, "LastVehicleSynthesisService", "Last vehicle data not available");
            }
        } else {
            OtaLogger.log(Log.ERROR, "LastVehicleSynthesisService", "No key found with given parameter, abort command");
        }

        return OtaDataConverter.toLastVehicleData(lastVehicleSynthesis);
    }

    public void getVehicles(OtaVehicleRequest otaVehicleRequest, GetVehiclesCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        // A missing session throws CoreException first, then a null or invalid request throws
        // IllegalArgumentException.
        boolean hasMandatoryFields = otaVehicleRequest != null && otaVehicleRequest.isValid();
        if (!hasMandatoryFields) {
            String message = (otaVehicleRequest == null) ? "OtaVehicleRequest object cannot be null" :
                    "OtaVehicleRequest has missing mandatory fields";
            throw new IllegalArgumentException(message);
        } else {
            PagePayload payload = new PagePayload();
            payload.setPage(otaVehicleRequest.getPage());
            payload.setSize(otaVehicleRequest.getSize());

            // The page and size from the request go to the server; GetVehiclesApiCallback receives
            // the result.
            mApi.fetchVehicles(payload, new GetVehiclesApiCallback(this, callback));
        }
    }

    public List<OtaVehicleData> getVehicleDataHistory(OtaKey key) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");
        if (key == null)
            throw new IllegalArgumentException("OtaKey input object parameter is not supposed to be null");

        List<VehicleSynthesis> vehicleSynthesisList = null;
        if (key.getOtaId() != null) {
            // Each failed lookup step only logs, and the method still returns an empty converted
            // list.
            Key keyToFetchFrom = KeyDao.findById(key.getOtaId());
            if (keyToFetchFrom != null) {
                if (keyToFetchFrom.getVehicle() != null) {
                    // Newest first: ordering by _id descending relies on later syntheses getting
                    // higher ids.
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

        // Built before the manager check, which can throw, so the listener is created even when
        // nothing is sent.
        VehicleListener vehicleListener = new VehicleListener() {
            @Override
            public final void onVehicleSynthesis(VehicleSynthesis data) {
                handleCsmDataCallback("getVehicleData", vehicleCallback, data);
            }

            @Override
            public final void onError(BleError error) {
                log("getVehicleData", null, LogSource.EXTERNAL,
                        "onSdkBleError::".concat(String.valueOf(error)), null, false);
                BleErrorCallback errorCallback = vehicleCallback;
                if (errorCallback != null) {
                    errorCallback.onBleError(error);
                }
            }
        };

        // A null manager answers TOKENS_EMPTY synchronously on the caller's thread.
        BleManager bleManager = getBleManager();
        if (bleManager == null) {
            if (vehicleCallback != null) {
                vehicleCallback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }
        // Results go through handleCsmDataCallback, which saves the synthesis and posts both
        // updates to the main thread.
        bleManager.sendKey(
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

        // Defaults to not connected, so any failure below reads as disconnected.
        boolean notConnected = true;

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




    /* Callback */


    /**
     * Determine if current device supports BLE
     *
     * @return {@code boolean}
     */
    public boolean isDeviceSupportBle() {

        // BLE needs both API 18 or later and the platform's BLE feature flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            boolean hasBle = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

            if (hasBle) {
                return true;
            }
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

        // True whenever a default adapter exists, whether NFC is switched on or not.
        NfcAdapter nfc = ((NfcManager) getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();

        if (nfc != null) {
            return true;
        }

        return false;
    }

    /**
     * Determine if an operation is in progress.
     *
     * @return {@code boolean}
     */
    public boolean isOperationInProgress() {

        boolean active = getSecurityManager().isActive();

        if (active) {
            // getBleManager can throw here; a null manager counts as no operation in progress.
            BleManager bleManager = getBleManager();
            boolean bleManagerExecutionState = bleManager != null && bleManager.isActionBlocked();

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

        boolean authenticated = getSecurityManager().isActive();

        if (!authenticated) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {

            if (otaBleLockDoorsCallback != null) {
                otaBleLockDoorsCallback.onBleError(BleError.TOKENS_EMPTY);
            }

            return;
        }

        // Found with true, like every vehicle action; none found answers TOKENS_EMPTY.
        VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);

        if (virtualKey != null) {
            // The result arrives asynchronously through LockDoorsListener. The auto-renew setting is
            // read at call time.
            getBleManager().performVehicleAction(notifyUi, getSecurityManager().isAutoRenew(), VehicleAction.LOCK_DOORS,
                    mUsedKey, virtualKey, new LockDoorsListener(this, otaBleLockDoorsCallback, notifyUi));

        }
        else {

            if (otaBleLockDoorsCallback != null) {
                otaBleLockDoorsCallback.onBleError(BleError.TOKENS_EMPTY);
            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven by start intents and by
        // direct method calls.
        return null;
    }

    @Override
    public void onBluetoothOff() {

        // Any exception, including a null manager, ends the method quietly; the notification is
        // then left as it was.
        try {
            getBleManager().disconnect();

            stopKeepServiceAlive();
        } catch (Exception ex) {
            return;
        }

    }

    /**
     * Initializes the SDK and logs the environment when the service is created.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate() {
        // Order matters: the database comes first because resetLogState and the banner read stored
        // data, and the receivers come after the API client exists.
        super.onCreate();

        // The database is initialised before the log banner, which already queries the security
        // manager. Joda-Time is the plain library here and needs no initialiser.
        ActiveAndroid.initialize(this, false);

        // Only queued here; it runs on databaseExecutor after ActiveAndroid has been initialised.
        resetLogState();

        mContext = getApplicationContext();

        // Read only for the banner; initializeApi reads the same preference again to build the
        // client.
        Url url = Url.valueOf(
                getSharedPreferences("CalleBexService", MODE_PRIVATE)
                        .getString("PRODUCTION", Url.PRODUCTION.toString())
        );

        // Must run before any public API call, since those call mApi directly.
        this.initializeApi();

        OtaLogger.log(Log.VERBOSE, "OTA keys", "********************************************************************");
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* SDK KeyCore Android v3.9.0");
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* SDK Environment " + url.toString() + " : " + url.getUrl());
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

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Receivers go first; an unregister failure is ignored there.
        destroyBroadcastReceivers();

        // The client is created in onCreate, so it exists whenever onDestroy runs after a normal
        // create.
        googleApiClient.disconnect();

    }

    @Override
    public void onNfcAction(EventValue eventValue, VehicleSynthesis vehicleSynthesis) {

        OtaEvent otaEvent;
        OtaVehicleData otaVehicleData;
        Iterator<NfcEventCallback> it;

        // Listeners get the converted event and data first, synchronously on the receiver's
        // thread.
        otaEvent = CsmConverter.toOtaEvent(eventValue.getEventByte());
        otaVehicleData = OtaDataConverter.toOtaVehicleData(vehicleSynthesis);

        it = mNfcEventCallback.values().iterator();


        while (it.hasNext()) {

            NfcEventCallback nfcEventCallback = it.next();

            if (nfcEventCallback != null) {
                nfcEventCallback.onNfcEvent(otaEvent, otaVehicleData);
            }

        }

        // The synthesis is saved only after every listener has been called; an empty synthesis is
        // not stored.
        saveSynthesis(vehicleSynthesis);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // Push payloads arrive as this string extra of the start intent; intents without it
            // only start the service.
            String serverData = intent.getStringExtra("com.callebex.sdk.SERVER_DATA");

            if (serverData != null) {

                onReceivePushEvent(serverData);

            }
        }

        // The return value is Service's default for the start mode.
        int calculated = super.onStartCommand(intent, flags, startId);


        return calculated;
    }





    
    public void openSession(final OtaSessionRequest request, final AuthenticateCallback callback) {
        // Validation comes before the session check, so an invalid request throws even when a
        // session is already open.
        if (request == null || !request.isValid()) {
            throw new IllegalArgumentException(request == null ? "OtaSessionRequest object cannot be null" : "OtaSessionRequest has missing mandatory fields");
        }
        // An open session answers onAuthenticated at once on the caller's thread, without
        // contacting the server.
        if ((getSecurityManager().isActive()))
        {
            if (callback != null) {
                callback.onAuthenticated();
            }
            return;
        }
        // With a sender id, push registration runs first and its id, or null when push is
        // unsupported, goes with the session request.
        if (!TextUtils.isEmpty(request.getGcmSenderId())) {
            new GcmHelper(this, request.getGcmSenderId(), new GcmHelper.GcmRegistrationListener(){
                @Override
                public final void onGcmId(String gcmId) {
                    openInternalSession(request, gcmId, callback);
                }

                @Override
                public final void onGcmNotSupported() {
                    openInternalSession(request, null, callback);
                }
            });
        } else {
            openInternalSession(request, null, callback);
        }
    }

    public void readRssi(final BleReadRssiCallback callback){
        if (!(getSecurityManager().isActive()))
        {
            throw new CoreException("The SDK is not authenticated.");
        }
        BleManager bleManager = getBleManager();
        if (bleManager == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        // Polling keeps reporting through onRssiRead until stopReadRssi stops it.
        bleManager.startRssiPolling(new ResultListener() {
            @Override
            public final void onError(BleError bleError) {
                if (callback != null) callback.onBleError(bleError);
            }

            @Override
            public final void onResult(int rssi, int txPower) {
                if (callback != null) callback.onRssiRead(rssi, txPower);
            }

        });
    }

    /**
     * Register callbacks for BLE communication
     */
    public boolean registerBleEvents(int listenerId, BleListener bleListener) {
        try {
            // Only the platform feature flag is checked here, not the API level that getBleManager
            // checks.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                throw new BleException(BleError.BLE_NOT_AVAILABLE, "Bluetooth Low energy is not available");
            }
            if (bleListener == null)
            {
                OtaLogger.log(Log.ERROR, "CalleBexService", "BleListener can not be null");
                return false;
            }
            // A duplicate id only warns; put below replaces the earlier listener.
            if (mBleEventCallback.get(Integer.valueOf(listenerId)) != null)
            {
                OtaLogger.log(Log.WARN, "CalleBexService", "register BLE Event on an existing one");
            }
            OtaLogger.log(Log.DEBUG, "CalleBexService", "register BLE listener with id ".concat(String.valueOf(listenerId)));
            // The map is not synchronized; registration and dispatch are expected on the same
            // thread.
            mBleEventCallback.put(listenerId, bleListener);
            return true;
        }
        catch (BleException bleException) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "Cannot register BLE listener because: " + bleException.getMessage());
        }
        return false;
    }

    /**
     * Register callbacks for NFC communication
     */
    public boolean registerNfcEvent(int listenerId, NfcEventCallback NfcListener){
        try {
            if (!isDeviceSupportNfc()) {
                throw new NfcException("Device does not support NFC", NfcError.FEATURE_NOT_AVAILABLE);
            }

            if (NfcListener == null)
            {
                OtaLogger.log(Log.ERROR, "CalleBexService", "NfcEventCallback can not be null");
                return false;
            }

            if (mNfcEventCallback.get(Integer.valueOf(listenerId)) != null){
                OtaLogger.log(Log.WARN, "CalleBexService", "register NFC Event on an existing one");
            }

            OtaLogger.log(Log.DEBUG, "CalleBexService", "register NFC listener with id ".concat(String.valueOf(listenerId)));
            mNfcEventCallback.put(listenerId, NfcListener);
            return true;
        }
        catch (NfcException nfcException) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "Cannot register NFC listener because: " + nfcException.getMessage());
        }
        return false;
    }

    /**
     * Register callbacks for PUSH communication
     */
    public boolean registerPushEvent(int listenerId, PushEventListener PushListener)    {

        // Unlike BLE and NFC registration, no device feature is required.
        if ((PushListener == null))
        {
            OtaLogger.log(Log.ERROR, "CalleBexService", "PushEventListener can not be null");
            return false;
        }

        // A duplicate id only warns; put below replaces the earlier listener.
        if (mPushEventCallback.get(listenerId) != null) {
            OtaLogger.log(Log.WARN, "CalleBexService", "Register PUSH Event on an existing one");
        }

        OtaLogger.log(Log.DEBUG, "CalleBexService", "Register PUSH callback with id ".concat(String.valueOf(listenerId)));
        mPushEventCallback.put(listenerId, PushListener);
        return true;
    }

    public void scan(BleScanCallback scanCallback) {
        int i;
        // The value passed on is 0 below API 21 and 2 from API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            i = 0;
        } else {
            i = 2;
        }
        scan(i, scanCallback);
    }
    
    public void stopReadRssi() {
        if(!(getSecurityManager().isActive())) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // A null manager means nothing to stop.
        BleManager bleManager = getBleManager();
        if (bleManager != null) {
            bleManager.stopRssiPolling();
        }
    }
    
    public void stopScanning() {
        if(!(getSecurityManager().isActive())) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (getBleManager() == null)
        {
            return;
        }
        // getBleManager is called a second time here and returns the same instance while no other
        // thread clears it.
        getBleManager().stopScanning();
    }

    public void setNfcEnabled(boolean nfcEnabled) {
        // Stored as PrefStore's enabled flag.
        getSecurityManager().setEnabled(nfcEnabled);
    }



    public void switchToKey(OtaKey otaKey, SwitchToKeyCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        if (otaKey == null)
            throw new NullPointerException("key cannot be null");

        // An ota id of 0 is treated like a missing key.
        if (otaKey.getOtaId() == null || otaKey.getOtaId().longValue() == 0L)
            throw new NullPointerException("key cannot be null");

        // Switching goes through SwitchToKeyTask on databaseExecutor only when the key differs
        // from the one in use; the same key is answered on the main thread with the current key.
        if ((mUsedKey == null) || (!mUsedKey.getOtaId().equals(otaKey.getOtaId()))) {
            databaseExecutor.execute(new SwitchToKeyTask(this, otaKey, callback));
        } else {
            OtaLogger.log(Log.WARN, "CalleBexService", "Key is already used");
            if (callback != null)
                mainThread.post(() -> callback.onKeySwitched(OtaDataConverter.toOtaKey(mUsedKey)));
        }
    }

    public synchronized void syncVehicleData(SyncVehicleDataCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        // synchronized only orders the queueing; the sync runs in SyncVehicleDataTask on
        // databaseExecutor with a callback that may be null, as saveSynthesis passes.
        databaseExecutor.execute(new SyncVehicleDataTask(this, callback));
    }

    /**
     * Vehicle action pattern shared by the methods below: session check, manager, a virtual key
     * found with findVirtualKey(..., true), then performVehicleAction with the auto-renew flag
     * read now and a per-action listener. Missing manager or key answers TOKENS_EMPTY on the
     * caller's thread.
     */
    public void unnamedActionOne(boolean groupedAction, BleUnnamedActionOneCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        if (getBleManager() != null) {
            VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey != null) {
                getBleManager().performVehicleAction(groupedAction,
                        getSecurityManager().isAutoRenew(),
                        VehicleAction.UNNAMED_ACTION_ONE,
                        mUsedKey,
                        virtualKey,
                        new ActionOneListener(this, callback, groupedAction));
            } else if (callback != null)
                callback.onBleError(BleError.TOKENS_EMPTY);
        } else if (callback != null)
            callback.onBleError(BleError.TOKENS_EMPTY);
    }

    /**
     * Same pattern, with UNNAMED_ACTION_FOUR and ActionFourListener.
     */
    public void unnamedActionFour(boolean groupedAction,
            BleUnnamedActionFourCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        if (getBleManager() != null) {
            VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey != null) {
                getBleManager().performVehicleAction(groupedAction,
                        getSecurityManager().isAutoRenew(),
                        VehicleAction.UNNAMED_ACTION_FOUR,
                        mUsedKey,
                        virtualKey,
                        new ActionFourListener(this, callback, groupedAction));
            } else if (callback != null)
                callback.onBleError(BleError.TOKENS_EMPTY);
        } else if (callback != null)
            callback.onBleError(BleError.TOKENS_EMPTY);
    }

    /**
     * Same pattern, with UNNAMED_ACTION_FIVE and ActionFiveListener.
     */
    public void unnamedActionFive(boolean groupedAction,
            BleUnnamedActionFiveCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        if (getBleManager() != null) {
            VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey != null) {
                getBleManager().performVehicleAction(groupedAction,
                        getSecurityManager().isAutoRenew(),
                        VehicleAction.UNNAMED_ACTION_FIVE,
                        mUsedKey,
                        virtualKey,
                        new ActionFiveListener(this, callback, groupedAction));
            } else if (callback != null)
                callback.onBleError(BleError.TOKENS_EMPTY);
        } else if (callback != null)
            callback.onBleError(BleError.TOKENS_EMPTY);
    }

    /**
     * Always sends UNLOCK_DOORS; the three-argument overload can choose the no-auth variant from
     * the measured version.
     */
    public void unlockDoors(boolean groupedAction, BleUnlockDoorsCallback callback) {
        if (!getSecurityManager().isActive())
            throw new CoreException("The SDK is not authenticated.");

        if (getBleManager() != null) {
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


    // members


    public void unnamedActionSix(boolean ignoreTimestamp, final BleUnnamedActionSixCallback callback) {
        // Same pattern with the session test inverted; a missing session throws CoreException from
        // the else branch.
        boolean authenticated = getSecurityManager().isActive();
        if (authenticated) {
            if (getBleManager() == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
                return;
            }
            VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
                return;
            }
            getBleManager().performVehicleAction(ignoreTimestamp,
                    getSecurityManager().isAutoRenew(), VehicleAction.UNNAMED_ACTION_SIX, mUsedKey,
                    virtualKey, new ActionSixListener(this, callback, ignoreTimestamp));
        } else {
            throw new com.callebex.sdk.service.core.exception.CoreException("The SDK is not authenticated.");
        }
    }

    /**
     * Same pattern, with UNNAMED_ACTION_THREE and ActionThreeListener.
     */
    public void unnamedActionThree(boolean ignoreTimestamp, final BleUnnamedActionThreeCallback callback) {
        if (getSecurityManager().isActive()) {
            if (getBleManager() == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
                return;
            }
            VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey != null) {
                getBleManager().performVehicleAction(ignoreTimestamp,
                        getSecurityManager().isAutoRenew(), VehicleAction.UNNAMED_ACTION_THREE, mUsedKey,
                        virtualKey, new ActionThreeListener(this, callback, ignoreTimestamp));
                return;
            }

            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }

        } else {
            throw new com.callebex.sdk.service.core.exception.CoreException("The SDK is not authenticated.");
        }
    }

    /**
     * Same pattern, with UNNAMED_ACTION_TWO and ActionTwoListener.
     */
    public void unnamedActionTwo(boolean ignoreTimestamp, final BleUnnamedActionTwoCallback callback) {
        boolean authenticated = getSecurityManager().isActive();
        if (authenticated) {
            if (getBleManager() == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
                return;
            }
            VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey != null) {
                getBleManager().performVehicleAction(ignoreTimestamp,
                        getSecurityManager().isAutoRenew(), VehicleAction.UNNAMED_ACTION_TWO, mUsedKey,
                        virtualKey, new ActionTwoListener(this, callback, ignoreTimestamp));
                return;
            }
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }
        throw new com.callebex.sdk.service.core.exception.CoreException("The SDK is not authenticated.");
    }

    public boolean unregisterBleEvent(int id) {
        // An unknown id logs an error and returns false.
        BleListener listener = mBleEventCallback.get(id);
        if (listener == null) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "no BLE listener registered with the id " + id);
            return false;
        }
        OtaLogger.log(Log.DEBUG, "CalleBexService", "unregister BLE listener with id " + id);
        // remove returns the removed listener, which the get above already found.
        if (mBleEventCallback.remove(id) == null) {
            return false;
        }
        return true;
    }

    public boolean unregisterNfcEvent(int id) {
        NfcEventCallback listener = mNfcEventCallback.get(id);
        if (listener == null) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "No NFC listener registered with the id " + id);
            return false;
        }
        OtaLogger.log(Log.DEBUG, "CalleBexService", "Unregister NFC listener with id " + id);
        if (mNfcEventCallback.remove(id) == null) {
            return false;
        }
        return true;
    }

    public boolean unregisterPushEvent(int id) {
        PushEventListener listener = mPushEventCallback.get(id);
        if (listener == null) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "No PUSH callback registered with the id " + id);
            return false;
        }
        OtaLogger.log(Log.DEBUG, "CalleBexService", "Unregister PUSH callback with id " + id);
        if (mPushEventCallback.remove(id) != null) {
            return true;
        }
        return false;
    }

    /**
     * A missing session throws CoreException; a null or invalid request throws
     * IllegalArgumentException; the answer comes through UpdateKeyHandler.
     */
    public void updateKey(OtaKeyRequest keyRequest, UpdateKeyCallback callback) {
        boolean authenticated = getSecurityManager().isActive();
        if (authenticated) {
            if (keyRequest != null) {
                boolean valid = keyRequest.isValid();
                if (valid) {
                    // The request is only sent once keyRequest is non-null and isValid() returns
                    // true. The result arrives later through UpdateKeyHandler.
                    mApi.updateKey(new OtaKeyPayload(keyRequest), new UpdateKeyHandler(this, callback));
                    return;
                }
            }

            String message;
            if (keyRequest == null) {
                message = "OtaKeyRequest object cannot be null";
            } else {
                message = "OtaKeyRequest has missing mandatory fields";
            }
            throw new IllegalArgumentException(message);
        }
        throw new com.callebex.sdk.service.core.exception.CoreException("The SDK is not authenticated.");
    }




    // --- Other attributes


    // --- Overridden methods

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Connection results of the Google client are not acted on; the client is only handed to each
     * new BleManager.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    public String getAccessDeviceToken(boolean isFromSync){

        // With true, local keys and vehicle data are wiped and new credentials generated before
        // they are read.
        if (isFromSync) {
            resetSdkValues();
        }

        // The credentials are read from PrefStore after any reset, so the caller gets the new
        // ones.
        String token = getSecurityManager().getCredentials();

        return token;
    }


    public void scan(final int userKeyId, final BleScanCallback scanCallback) {

        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (getBleManager() != null) {

            // A completed scan is reported as onDeviceFound; errors go to onBleError.
            getBleManager().startScanning(new CompletionListener() {
                @Override
                public final void onError(BleError error) {
                    BleErrorCallback errorCallback = scanCallback;
                    if (errorCallback != null) {
                        errorCallback.onBleError(error);
                    }
                }

                @Override
                public final void onCompleted() {
                    BleScanCallback callback = scanCallback;
                    if (callback != null) {
                        // Called on the thread the BLE manager reports on.
                        callback.onDeviceFound();
                    }
                }
            });
            return;
        }

        if (scanCallback != null) {
            scanCallback.onBleError(BleError.TOKENS_EMPTY);
        }
    }

    public List<OtaKey> getLocalKeys() {
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // Reads every Key row on the caller's thread and converts the whole list.
        List<OtaKey> keyList = OtaDataConverter.toOtaKeyList(new Select().from(Key.class).execute());
        return keyList;
    }

    public void connect(BleConnectionCallback connectionCallback) {

        // Shows the keep-alive notification by default.
        connect(true, connectionCallback);
    }

    public void unlockDoors(boolean forceActionThroughFullBluetooth, boolean firstFastUnlockToken, final BleUnlockDoorsCallback unlockDoorsCallback) {

        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (getBleManager() == null) {
            if (unlockDoorsCallback != null) {
                unlockDoorsCallback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }

        // The no-auth start unlock needs a CSM version of at least 12
        boolean noAuthStartSupported = false;
        // The version comes from the measure step in connect; before it, or after a failed
        // measure, it is null and the check stays false.
        if (csmVersion != null) {
            float version = csmVersion.floatValue();
            noAuthStartSupported = version >= 12.0F;
        }

        VehicleAction vehicleAction;
        // csmVersion 12.5 with firstFastUnlockToken false chooses UNLOCK_DOORS_NO_AUTH_START;
        // version 11.0, a null version, or firstFastUnlockToken true choose UNLOCK_DOORS.
        if (noAuthStartSupported && !firstFastUnlockToken) {
            vehicleAction = VehicleAction.UNLOCK_DOORS_NO_AUTH_START;
        } else {
            vehicleAction = VehicleAction.UNLOCK_DOORS;
        }
        // Found with true, like the other vehicle actions; none found answers TOKENS_EMPTY.
        VirtualKey vKey = KeyHelper.findVirtualKey(mUsedKey, true);

        if (vKey == null) {
            if (unlockDoorsCallback != null) {
                unlockDoorsCallback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }

        // UnlockDoorsEngineListener receives both flags along with the callback.
        getBleManager().performVehicleAction(forceActionThroughFullBluetooth, getSecurityManager().isAutoRenew(), vehicleAction, mUsedKey, vKey, new UnlockDoorsEngineListener(this, unlockDoorsCallback, firstFastUnlockToken, forceActionThroughFullBluetooth));

    }

    public OtaVehicleData getLastVehicleData() {


        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        // Without a key in memory null is returned and the database is not asked.
        if (mUsedKey != null) {
            Key key = mUsedKey;
            VehicleSynthesis vehicleSynthesis = null;
            if (key.getVehicle() == null) {
                OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "Vehicle is null in Key object");
            } else {
                // The newest full synthesis of the vehicle, by highest _id; none stored gives null
                // to the converter.
                long vid = key.getVehicle().getId().longValue();
                vehicleSynthesis = (VehicleSynthesis) new Select().from(VehicleSynthesis.class)
                        .where("Vehicle = ?", Long.valueOf(vid))
                        .orderBy("_id DESC").executeSingle();
            }

            OtaVehicleData otaVehicleData = OtaDataConverter.toOtaVehicleData(vehicleSynthesis);
            return otaVehicleData;
        }


        OtaLogger.log(Log.ERROR, "CalleBexService", "No used key for now...");

        return null;
    }

    /**
     * Asynchronous counterpart of getVehicleDataHistory(OtaKey): the query runs on
     * databaseExecutor and the result reaches the listener from GetVehicleDataHistoryTask.
     */
    public void getVehicleDataHistory(OtaKey otaKey, DataLoader<List<OtaVehicleData>> listener) {
        // Public method to get vehicle data history, loaded on the database executor.


        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        // Only the session is checked here; key checks happen inside the task.
        databaseExecutor.execute(new GetVehicleDataHistoryTask(this, otaKey, listener));

    }

    /**
     * Attaches a BLE action event to the synthesis read right after it. When the manager is busy,
     * onError starts a thread running run(), which polls every 200 milliseconds until the manager
     * is free and then posts DeferredTaskRunner to the main thread.
     */
    public final class EventSynthesisListener implements VehicleListener, Runnable {
        public final EventValue eventValue;
        /**
         * The service this listener belongs to, kept as a field for DeferredTaskRunner.
         */
        public final CalleBexService2 service = CalleBexService2.this;

        @Override
        public final void run() {
            // Wait until the BLE manager is free, then hand this event to the handler
            while (getBleManager().isActionBlocked()) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    // keep waiting
                }
            }
            // The waiting thread ends after this post; DeferredTaskRunner receives this listener.
            mainThread.post(new DeferredTaskRunner(this));
        }

        @Override
        public final void onError(BleError e) {
            // A busy manager is the only error that retries; every other error logs and dispatches
            // the event without a synthesis.
            if (e == BleError.OPERATION_IN_PROGRESS) {
                new Thread(this).start();
                return;
            }
            // The event is still dispatched so listeners hear of the action even though no
            // synthesis was read.
            OtaLogger.log(Log.DEBUG, "CalleBexService", "Cannot read synthesis because: " + e.toString());
            OtaOperation operation = CsmConverter.toOtaOperation(eventValue.getEventByte());
            OtaState state = CsmConverter.toOtaState(eventValue.getEventByte());
            log("listenBleEvent",
                    "Registered listeners:" + mBleEventCallback.size(),
                    LogSource.CSM, "onActionPerformed",
                    "Op:" + operation + ",St:" + state + ",Error:" + e, false);
            dispatchBleActionPerformed(operation, state);
        }

        /**
         * The event whose operation, state and action id are written into the synthesis.
         */
        public EventSynthesisListener(EventValue value) {
            eventValue = value;
        }

        @Override
        public final void onVehicleSynthesis(VehicleSynthesis synthesis) {
            OtaLogger.log(Log.DEBUG, "CalleBexService", "Vehicle synthesis read, saving...");
            OtaOperation operation = CsmConverter.toOtaOperation(eventValue.getEventByte());
            OtaState state = CsmConverter.toOtaState(eventValue.getEventByte());
            // Operation, state, doors and action id from the event are written into the synthesis
            // before it is saved.
            if (synthesis != null && synthesis.getRawSynthesis() != null) {
                DoorsState doorsState = CsmConverter.resolveDoorsState(synthesis.getSynthesis(), eventValue.getEventByte());
                synthesis.setOperationCode(operation);
                synthesis.setOperationState(state);
                synthesis.setDoorsState(doorsState);
                synthesis.setActionId(eventValue.getActionId().intValue());
                // The engine is marked running only for a successful ENGINE_START; every other
                // event marks it stopped.
                synthesis.getSynthesis().setEngineRunning(operation == OtaOperation.ENGINE_START && state == OtaState.OK);
                saveSynthesis(synthesis);
            }
            // Error is written in the log text when there is no raw synthesis; the event is
            // dispatched either way.
            String rawSynthesis = synthesis != null && synthesis.getRawSynthesis() != null ? synthesis.getRawSynthesis() : "Error";
            log("listenBleEvent",
                    "Registered listeners:" + mBleEventCallback.size(),
                    LogSource.CSM, "onActionPerformed",
                    "Op:" + operation + ",St:" + state + ",Synth:" + rawSynthesis, false);
            dispatchBleActionPerformed(operation, state);
        }
    }



}
