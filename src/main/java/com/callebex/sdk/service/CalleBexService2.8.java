package com.callebex.sdk.service;

import android.app.Service;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.ble.listener.ResultListener;
import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.nfc.exception.NfcException;
import com.callebex.sdk.push.GcmHelper;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleReadRssiCallback;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.nfc.enumerator.NfcError;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.push.callback.PushEventListener;
import java.util.HashMap;

public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,BluetoothOffListener, NfcActionListener {

    // Control-flow bookkeeping counters.
    public static int flowState;
    public static int flowShadow;

	public enum LogSource {
		CSM,
		EXTERNAL,
		INTERNAL
	}

    public abstract static class Task2 {
        public abstract void execute2();
    }

    /**
     * Each map holds one listener per id. Registering an id again replaces the earlier listener
     * and only logs a warning.
     */
    public HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();
    public HashMap<Integer ,NfcEventCallback> mNfcEventCallback = new HashMap<>();
    public HashMap<Integer, PushEventListener> mPushEventCallback = new HashMap<>();
	
	/**
	 * Rejects a null or invalid request before anything else, even when a session is already
	 * authenticated.
	 */
	public void openSession(final OtaSessionRequest request, final AuthenticateCallback callback) {
        if (request == null || !request.isValid()) {
            throw new IllegalArgumentException(request == null ? "OtaSessionRequest object cannot be null" : "OtaSessionRequest has missing mandatory fields");
        }
        // When already authenticated, no new session is opened and the callback fires at once.
        if ((getSecurityManager().isAuthenticated()))
        {
            if (callback != null) {
                callback.onAuthenticated();
            }
            return;
        }
        // With a sender id, opening the session waits for GCM registration. Both outcomes end in
        // openInternalSession, with a null GCM id when GCM is not supported.
        if ((!(TextUtils.isEmpty(request.getGcmSenderId())))){
            new GcmHelper(this, request.getGcmSenderId(), new GcmHelper.GcmRegistrationListener(){
                @Override
                public final void onGcmId(String gcmId) {
                    "GCM ID: ".concat(String.valueOf(gcmId));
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

    /**
     * Throws CoreException when not authenticated. The callback may be null, in which case results
     * and errors are dropped.
     */
    public void readRssi(final BleReadRssiCallback callback){
        if (!(getSecurityManager().isAuthenticated()))
        {
            throw new CoreException("The SDK is not authenticated.");
        }
        getBleManager().readRssi(new ResultListener() {
            @Override
            public final void onFailure(BleError bleError) {
                if ((!(callback == null))) callback.onBleError(bleError);
            }

            @Override
            public final void onRssiResult(int rssi, int txPower) {
                if ((!(callback == null))) callback.onRssiRead(rssi, txPower);
            }

        });
    }

    /**
	 * Register callbacks for BLE communication
	 */
	public boolean registerBleEvents(int listenerId, BleListener bleListener) {
		// A missing BLE feature is thrown and caught locally, so it is logged and reported as
		// false instead of reaching the caller.
		try {
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
                throw new BleException(BleError.BLE_NOT_AVAILABLE, "Bluetooth Low energy is not available");
            }
            // A null listener returns false without throwing.
            if (!(bleListener != null))
            {
                OtaLogger.log(Log.ERROR, "CalleBexService", "BleListener can not be null");
                return false;
            }
            if (mBleEventCallback.get(Integer.valueOf(listenerId)) != null)
            {
                OtaLogger.log(Log.WARN, "CalleBexService", "register BLE Event on an existing one");
            }
            OtaLogger.log(Log.DEBUG, "CalleBexService", "register BLE listener with id ".concat(String.valueOf(listenerId)));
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
			// Same pattern as the BLE registration: an unsupported device ends in a logged error
			// and false.
			if (!(isDeviceSupportNfc())) {
				throw new NfcException("Device does not support NFC", NfcError.FEATURE_NOT_AVAILABLE);
            }

            if (!(NfcListener != null))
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
	public boolean registerPushEvent(int listenerId, PushEventListener PushListener)	{

        // Unlike the BLE and NFC registrations, there is no device feature check here, so only a
        // null listener is refused.
        if ((PushListener == null))
        {
            OtaLogger.log(Log.ERROR, "CalleBexService", "PushEventListener can not be null");
            return false;
        }

        if (mPushEventCallback.get(listenerId) != null) {
            OtaLogger.log(Log.WARN, "CalleBexService", "Register PUSH Event on an existing one");
        }

        OtaLogger.log(Log.DEBUG, "CalleBexService", "Register PUSH callback with id ".concat(String.valueOf(listenerId)));
        mPushEventCallback.put(listenerId, PushListener);
		return true;
	}

	public void scan(BleScanCallback scanCallback) {
        int i;
        // Picks the value passed to scan(int, ...) by API level: 0 below API 21, and 2 from API 21
        // on.
        if (!(Build.VERSION.SDK_INT >= 21))
        {
            i = 0;
        } else {
            i = 2;
        }
        scan(i, scanCallback);
	}
	
	public void stopReadRssi() {
        if(!(getSecurityManager().isAuthenticated())) {
            throw new CoreException("The SDK is not authenticated.");
        }
        getBleManager().stopReadRssi();
	}
	
	public void stopScanning() {
        // The authentication check comes before the null check, so an unauthenticated call throws
        // even when there is no BLE manager.
        if(!(getSecurityManager().isAuthenticated())) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if ((!(getBleManager() != null)))
        {
            return;
        }
        getBleManager().stopScanning();
	}

    public void setNfcEnabled(boolean nfcEnabled) {
        getSecurityManager().setNfcEnabled(nfcEnabled);
	}
}
