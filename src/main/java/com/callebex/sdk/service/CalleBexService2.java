package com.callebex.sdk.service;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.ble.listener.RtcTimeListener;
import com.callebex.sdk.core.event.BleStateReceiver;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.event.NfcActionReceiver;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.service.api.callback.ApiErrorCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.ble.callback.BleErrorCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import java.util.HashMap;

import unnamed.LocalBroadcastManagerHelper;

/**
 * Defines the CalleBex service.
 **/
public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, BluetoothOffListener, NfcActionListener {


    /**
     * Defines all possible sources of a logged action
     */
    public enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    public BleStateReceiver bleStateReceiver;
    public NfcActionReceiver nfcReceiver;
    // listeners notified of BLE events
    public HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();
    public Handler mainThread = new Handler(Looper.getMainLooper());

    // whether the CSM time has already been configured
    public boolean isTimeSet = false;

    /*
     * Configure the time on the device
     */
    final void configureCsmTime(final String logTag, final BleErrorCallback callback, BleError error, final Task onSuccess) {
        // Once isTimeSet is true, every later call only logs and forwards the error. The flag is
        // set only in onRtcFailed and is never cleared here.
        if (!isTimeSet) {
            // Only a missing time or a key-validity error (invalid, too early, too late) starts
            // the RTC exchange. Any other error goes back to the caller unchanged.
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

            // Inside the anonymous listener, this refers to the listener, so the service is
            // captured here.
            final CalleBexService2 outer = this;
            getBleManager().askRandomRtcTime(new RtcTimeListener() {
                @Override
                public final void onRtcTimeReceived(RtcTime calleBexTime) {
                    OtaLogger.log(3, "CalleBexService", "Rtc time revoked, Flag: " + calleBexTime.getAction().toString() + ", random: " + calleBexTime.getRandom() + ", time ok ? " + calleBexTime.isTimeSet());
                    // The same listener is handed on so that later RTC results come back through
                    // these callbacks.
                    outer.processOnTimeReceived(calleBexTime, this);
                }

                @Override
                public final void onRtcFailed() {
                    OtaLogger.log(4, "CalleBexService", "rtc time configured");
                    outer.log(logTag + "::configureCsmTime",
                            null,
                            LogSource.INTERNAL,
                            "onRtcConfigured",
                            "RTC has been configured next will be blocked",
                            true);

                    // The flag is set before onSuccess runs, so a configureCsmTime call made from
                    // the task takes the "already set" branch.
                    outer.isTimeSet = true;
                    if (onSuccess != null) {
                        onSuccess.execute();
                    }

                }

                @Override
                public final void onError(BleError error) {
                    outer.log(logTag + "::configureCsmTime",
                            null,
                            LogSource.INTERNAL,
                            "onSdkBleError::" + error,
                            null,
                            false);
                    OtaLogger.log(4, "CalleBexService", "Error during ask time validity ! " + error);
                    // The caller gets the RTC error, not the error that started the exchange, and
                    // onSuccess is not run.
                    if (callback != null) {
                        callback.onBleError(error);
                    }
                }
            });

        } else {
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
        // The reset happens even when callback is null, and it happens before the callback is
        // posted.
        if (error == ApiCode.ACCESS_DENIED || error == ApiCode.ERROR_INVALID_AUTH_API_KEY) {
            // credentials rejected: reset sdk values
            resetSdkValues();
        }
        if (callback != null) {
            // The callback runs later on the main looper, never synchronously inside this method.
            mainThread.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onApiError(status, error);
                }
            });
        }
    }

    private void dispatchBleStateChanged(BluetoothState oldState, BluetoothState newState) {
        // This loop walks the live map, so a listener must not add or remove entries during the
        // callback. Null entries are skipped, and the call order is unspecified.
        for (BleListener callback : mBleEventCallback.values()) {
            if (callback != null) {
                callback.onBluetoothStateChanged(oldState, newState);
            }
        }
    }

    private void dispatchBleActionPerformed(OtaOperation operation, OtaState state) {
        for (BleListener callback : mBleEventCallback.values()) {
            if (callback != null) {
                callback.onActionPerformed(operation, state);
            }
        }
    }

    /**
     * Each receiver is unregistered from the same place it was registered: the context or the
     * local broadcast manager. Failures, such as a receiver that was never registered, are
     * ignored.
     */
    private void destroyBroadcastReceivers() {
        if (bleStateReceiver != null) {
            try {
                unregisterReceiver(bleStateReceiver);
            } catch (Exception e) {
                // ignored
            }
        }
        if (nfcReceiver != null) {
            try {
                LocalBroadcastManagerHelper.getInstance(this).unregisterReceiver(nfcReceiver);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Defines a task to run at the end of an sdk method
     */
    public abstract static class Task {
        public abstract void execute();
    }

}
