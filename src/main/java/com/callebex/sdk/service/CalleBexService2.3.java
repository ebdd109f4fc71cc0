package com.callebex.sdk.service;

import android.app.Notification;
import android.app.Service;
import android.os.Build;
import android.util.Log;
import com.activeandroid.Model;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.OtaNotificationInterface;
import com.callebex.sdk.R;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.KeyManager;
import com.callebex.sdk.ble.listener.FinishListener;
import com.callebex.sdk.ble.listener.RtcTimeListener;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.event.NfcActionReceiver;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.database.records.VirtualKeyDao;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.response.OtaKey;

public class CalleBexService2 extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        BluetoothOffListener, NfcActionListener {

    public KeyManager mApi;

    public Key mUsedKey;

    public NfcActionReceiver nfcReceiver;

    private LastVehicleSynthesis saveSynthesis(VehicleSynthesis vehicleSynthesis) {
        // Returns null without saving anything when there is no synthesis or it carries no data.
        if (vehicleSynthesis == null || vehicleSynthesis.getData() == null) {
            return null;
        }

        // Fall back on the stored used key
        if (mUsedKey == null) {
            Key key = KeyDao.getUsedKey();
            if (key == null) {
                OtaLogger.log(Log.ERROR, "CalleBexService", "No used key found ??!!");
                return null;
            }
            // Goes through setUsedKey so the NFC receiver gets the same key.
            setUsedKey(key);
        }

        // The incoming synthesis is stored before the merge, so it persists even when the merge
        // aborts below.
        vehicleSynthesis.save();

        syncVehicleData(null);

        // True only when the key has no vehicle; the raw synthesis is already saved at this point.
        if ((mUsedKey.getVehicle() != null ? '\f' : '(') == '(') {
            OtaLogger.log(Log.ERROR, "LastVehicleSynthesisService", "No vehicle found in key object, abort command");
            return null;
        }

        LastVehicleSynthesis vehicleSynthesisRef = mUsedKey.getVehicle().getLastSynthesis();

        if (vehicleSynthesisRef == null) {
            vehicleSynthesisRef = new LastVehicleSynthesis();
        }

        // Mileage only moves forward: if 1200 is stored, an incoming 1150 is ignored and the
        // capture date keeps its older value.
        if ((vehicleSynthesis.getSynthesis().getMileageCurrent() > vehicleSynthesisRef.getMileage() ? '[' : 'W') == '[') {
            vehicleSynthesisRef.setMileage(vehicleSynthesis.getSynthesis().getMileageCurrent());
            vehicleSynthesisRef.setLastMileageCaptureDate(vehicleSynthesis.getSynthesis().getDate().toDate());
        }

        if ((vehicleSynthesis.getSynthesis().getEnergyCurrent() != vehicleSynthesisRef.getEnergyLevel() ? 'I' : '7') == 'I') {
            // A current energy of -1 never replaces the stored level or its capture date.
            if ((vehicleSynthesis.getSynthesis().getEnergyCurrent() != -1 ? 'k' : '3') == 'k') {
                vehicleSynthesisRef.setEnergyLevel(vehicleSynthesis.getSynthesis().getEnergyCurrent());
                vehicleSynthesisRef.setLastEnergyCaptureDate(vehicleSynthesis.getSynthesis().getDate().toDate());
            }
        }

        vehicleSynthesisRef.setOdometerUnit(vehicleSynthesis.getSynthesis().getOdometerUnit());
        vehicleSynthesisRef.setEnergyType(vehicleSynthesis.getSynthesis().getEnergyType());
        vehicleSynthesisRef.setFuelUnit(vehicleSynthesis.getSynthesis().getFuelUnit());

        // A null door state keeps the previously stored one.
        if ((vehicleSynthesis.getDoorsState() != null ? '[' : '(') == '[') {
            vehicleSynthesisRef.setDoorsState(vehicleSynthesis.getDoorsState());
        }

        vehicleSynthesisRef.setEngineRunning(vehicleSynthesis.getSynthesis().isEngineRunning());

        // Phone GPS fields are copied only together with their capture date, so they never hold
        // values without a date.
        if (vehicleSynthesis.getPhoneGpsCaptureDate() != null) {
            vehicleSynthesisRef.setPhoneGpsAccuracy(vehicleSynthesis.getPhoneGpsAccuracy());
            vehicleSynthesisRef.setPhoneGpsLongitude(vehicleSynthesis.getPhoneGpsLongitude());
            vehicleSynthesisRef.setPhoneGpsLatitude(vehicleSynthesis.getPhoneGpsLatitude());
            vehicleSynthesisRef.setPhoneGpsCaptureDate(vehicleSynthesis.getPhoneGpsCaptureDate());
        }

        // Both coordinates must be non-zero, so a fix with either axis at exactly 0 is dropped and
        // the previous position is kept.
        if ((vehicleSynthesis.getGpsLatitude() != 0 ? 'M' : '~') == 'M') {
            if ((vehicleSynthesis.getGpsLongitude() != 0 ? 'S' : 'o') == 'S') {
                vehicleSynthesisRef.setGpsLongitude(Float.valueOf(vehicleSynthesis.getGpsLongitude()));
                vehicleSynthesisRef.setGpsLatitude(Float.valueOf(vehicleSynthesis.getGpsLatitude()));
                vehicleSynthesisRef.setLastGpsCaptureDate(vehicleSynthesis.getGpsCaptureDate());
            }
        }

        vehicleSynthesisRef.setLastCaptureDate(vehicleSynthesis.getSynthesis().getDate().toDate());
        vehicleSynthesisRef.setBatteryVoltage(vehicleSynthesis.getSynthesis().getBatteryVoltage());
        vehicleSynthesisRef.setActiveDtcNumber(vehicleSynthesis.getSynthesis().getActiveDtcErrorCode());
        vehicleSynthesisRef.setConnectedToCharger(vehicleSynthesis.getSynthesis().isConnectedToLoader());
        vehicleSynthesisRef.setMalfunctionIndicatorLamp(vehicleSynthesis.getSynthesis().isMalfunctionIndicatorLamp());
        vehicleSynthesisRef.save();

        return vehicleSynthesisRef;
    }

    public static int opIndex;
    public static int sequenceIndex;

    /**
     * Returns without calling the listener when the time, used key or vehicle is missing, so the
     * caller gets no answer in those cases.
     */
    private void setSecuredRtcTime(RtcTime time, RtcTimeListener callback) {
        if (time == null) {
            return;
        }

        if ((this.mUsedKey == null ? 'o' : 'e') == 'o') {
            return;
        }

        if (this.mUsedKey.getVehicle() == null) {
            return;
        }

        this.mApi.fetchRtcTime(this.mUsedKey.getVehicle().getVehicleId(),
                time.getRandom(), new SecuredRtcTimeCallback(this, callback));
    }

    private final class SecuredRtcTimeCallback implements ApiCallback,
            FinishListener, Runnable {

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

            // run() dereferences the callback, so it is only posted when one exists; the error
            // then reaches the listener on the handler's thread as NO_TIME_SET.
            if (this.callback != null) {
                // Protect against NPE before posting
                this.outerService.mHandler.post(this);
            }
        }

        @Override
        public void onApiSuccess(Object apiResult) {
            // Hand the secured RTC time received from the server to the BLE manager
            String securedRtcTime = (String) apiResult;

            // With no BLE manager the listener is never told anything.
            if (((this.outerService.mBleManager == null) ? 'E' : 'r') == 'r') {
                this.outerService.mBleManager.setSecuredRtcTime(securedRtcTime, this);
            }
        }

        @Override
        public void onError(BleError errorCode) {
            this.outerService.log("setSecuredRtcTime", null, LogSource.INTERNAL,
                    "onSdkBleError::" + errorCode, null, false);

            if (this.callback != null) {
                // BLE errors are passed straight to the listener on the calling thread, unlike API
                // errors.
                this.callback.onError(errorCode);
            }
        }

        @Override
        public void onFinished() {
            this.outerService.log("setSecuredRtcTime", null, LogSource.INTERNAL,
                    "onTimeSet", null, true);

            if (this.callback != null) {
                this.callback.onRtcFailed();
            }
        }

        @Override
        public void run() {
            this.callback.onError(BleError.NO_TIME_SET);
        }
    }

    public static enum LogSource {
        CSM, EXTERNAL, INTERNAL;
    }

    /**
     * Assign the used key only through here, so the NFC receiver stays in sync with it.
     */
    final void setUsedKey(Key usedKey) {
        this.mUsedKey = usedKey;

        if ((this.nfcReceiver != null) == true) {
            this.nfcReceiver.setKey(usedKey);
        }
    }

    /**
     * Prevent Android from stopping the service when the activity hides
     */
    private void startKeepServiceAlive() {
        Notification notif = null;

        // The host Application must implement OtaNotificationInterface; if it doesn't, or returns
        // null, a default notification is used.
        try {
            notif = ((OtaNotificationInterface) getApplication()).getNotification();
        } catch (ClassCastException ex) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "The Application class from the project does not implement "
                    + "the OtaNotificationInterface class");
        } finally {
            if (notif == null) {
                OtaLogger.log(Log.WARN, "CalleBexService", "Notification was set to null, using Default notification object!");

                // API levels above 16 get a builder notification with the launcher icon; older
                // ones get a bare Notification.
                if (((Build.VERSION.SDK_INT > 16) ? 'R' : ']') == 'R') {
                    notif = new Notification.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher).build();
                } else {
                    notif = new Notification();
                }
            }

            // Runs in finally so the service goes to the foreground even when the cast failed.
            startForeground(5198913, notif);
        }
    }

    /**
     * Release the keep alive notification.
     */
    private void stopKeepServiceAlive() {
        try {
            // true also removes the foreground notification.
            stopForeground(true);
        } catch (Exception ex) {
            // Failures are ignored
        }
    }

    /**
     * Removes the stored tokens linked to the given key
     * @return false if the key is null or not found
     */
    public boolean cleanTokens(final OtaKey key) {
        if ((key != null) == true) {
            // The key is looked up by both its OTA id and its external id.
            final Model keyToDelete = KeyHelper.findKey(key.getOtaId(), key.getExtId());

            if ((keyToDelete == null) == true) {
                return false;
            }

            // Only the virtual key records tied to this id are deleted; the matched key record
            // itself stays.
            VirtualKeyDao.deleteByKeyId(keyToDelete.getId());

            return true;
        }

        return false;
    }
}
