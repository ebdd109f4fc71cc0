/*
 * Reads a vehicle synthesis over BLE in timed stages and turns it into a VehicleSynthesis for the
 * subclass. startReading arms timer 0, and decodeSynthesis takes the first part and arms timer 1.
 * decodeGpsPosition then stores the vehicle GPS position and either delivers the result or arms
 * timer 2 for a second part, which decodeSynthesis appends before delivering. Each stage stops its
 * own timer, and any expiry reaches onError as TIME_OUT_VEHICLE_DATA on the main thread.
 * Synthesis, GPS position and phone location live in fields between calls and are never reset, so
 * an instance holds the state of one reading.
 */
package com.callebex.sdk.ble;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.core.convert.ByteUtils;
import com.callebex.sdk.core.convert.CsmConverter;
import com.callebex.sdk.csm.GpsPosition;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.CalleBexService2;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.SyncState;

import java.util.Arrays;

import org.joda.time.DateTime;

import androidx.core.content.ContextCompat;

public abstract class SynthesisCollector extends BleTimerManager {

    private static final int TIMEOUT_VALUE = 3000;
    /**
     * Each stage gets 3000 ms between arming its timer and receiving its data.
     */
    public final int timeoutMs = TIMEOUT_VALUE;
    /**
     * Bound to the main looper so that timeout errors reach onError on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public Synthesis synthesis;
    public final Key key;
    public GpsPosition gpsPosition;
    public Location location;
    /**
     * Set from the last byte of the first part; when true, decodeGpsPosition waits for a second
     * part instead of delivering.
     */
    public boolean awaitingGps = false;

    public final boolean phoneGpsEnabled;
    public final GoogleApiClient apiClient;

    /**
     * This constructor turns phone GPS off, so only the vehicle's own GPS position goes into the
     * result.
     */
    public SynthesisCollector(Key key) {
        super("Synthesis");
        this.key = key;
        this.phoneGpsEnabled = false;
        this.apiClient = null;
    }

    /**
     * phoneGpsEnabled allows adding the phone's last known location, which also needs a location
     * permission and a connected apiClient.
     */
    public SynthesisCollector(Key key, boolean phoneGpsEnabled, GoogleApiClient googleApiClient) {
        super("Synthesis");
        this.key = key;
        this.phoneGpsEnabled = phoneGpsEnabled;
        this.apiClient = googleApiClient;
    }

    public abstract void onSynthesis(VehicleSynthesis vehicleSynthesis);

    public abstract void onError(BleError bleError);

    /* Timer callback */
    @Override
    public final void onTimeout(int timerId) {
        // Ids 0, 1 and 2 are the first part, GPS position and second part stages, armed by
        // startReading, decodeSynthesis and decodeGpsPosition.
        switch (timerId) {
            case 0:
                OtaLogger.log(Log.ERROR, "Synthesis", "Time out when reading first synthesis part");
                break;
            case 1:
                OtaLogger.log(Log.ERROR, "Synthesis", "Time out when reading gps position");
                break;
            case 2:
                OtaLogger.log(Log.ERROR, "Synthesis", "Time out when reading second synthesis part");
                break;
            default:
                OtaLogger.log(Log.ERROR, "Synthesis", "onTimeOutReached ID#".concat(String.valueOf(timerId)));
                break;
        }
        // Only timeouts are posted; errors found by the decode methods call onError directly on
        // the caller's thread.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                onError(BleError.TIME_OUT_VEHICLE_DATA);
            }
        });
    }

    public final void startReading() {
        startTimer(0, this.timeoutMs);
    }

    public final void decodeSynthesis(byte[] bytes) {
        OtaLogger.log(Log.VERBOSE, "Synthesis", "decode Synthesis: " + ByteUtils.toHex(bytes));
        // A non-null synthesis means the first part was already taken, so this call is the second
        // part and stops timer 2; otherwise it stops timer 0.
        stopTimer(this.synthesis != null ? 2 : 0);
        if (bytes != null && bytes.length != 0 && this.key != null) {
            if (this.synthesis == null) {
                // The last byte is a flag, not synthesis data: for 5 received bytes, the first 4
                // become 8 hex characters of raw synthesis.
                this.synthesis = new Synthesis(ByteUtils.toHex(Arrays.copyOfRange(bytes, 0, bytes.length - 1)));
                if (!this.synthesis.isSynthesisValid()) {
                    onError(BleError.UNKNOWN);
                    return;
                }
                // The last byte tells whether a second synthesis part follows
                this.awaitingGps = bytes[bytes.length - 1] == 1;
                // Timer 1 now waits for decodeGpsPosition.
                startTimer(1, this.timeoutMs);
                return;
            }
            Synthesis synthesisObject = this.synthesis;
            // The second part, again without its trailing flag byte, is appended as hex to the
            // first, and the combined string is validated.
            String stringBuilder = new StringBuilder().append(this.synthesis.getRawSynthesis()).append(ByteUtils.toHex(Arrays.copyOfRange(bytes, 0, bytes.length - 1))).toString();
            synthesisObject.setRawSynthesis(stringBuilder);
            if (this.synthesis.isSynthesisValid()) {
                // Delivery needs the vehicle GPS position; without it the appended data stays
                // stored and nothing is reported.
                if (this.gpsPosition != null) {
                    onSynthesis(buildFinalSynthesis());
                }
                return;
            }
            onError(BleError.UNKNOWN);
            return;
        }
        onError(BleError.UNKNOWN);
    }

    public final void decodeGpsPosition(byte[] gpsData) {
        OtaLogger.log(Log.VERBOSE, "Synthesis", "decode GPS position: " + ByteUtils.toHex(gpsData));
        stopTimer(1);
        // An empty or null payload fails with UNKNOWN, and no later timer is armed.
        if (gpsData == null || gpsData.length == 0) {
            onError(BleError.UNKNOWN);
            return;
        }
        this.gpsPosition = new GpsPosition(gpsData);
        // The phone location is kept only when phone GPS is enabled, fine or coarse permission is
        // granted, apiClient is connected, and a last location exists that is not from a mock
        // provider; every other case only logs and goes on with vehicle GPS alone.
        if (this.phoneGpsEnabled) {
            // isFromMockProvider needs API 18, so older devices skip the phone location entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (ContextCompat.checkSelfPermission(CalleBexService2.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(CalleBexService2.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    OtaLogger.log(Log.DEBUG, "Synthesis", "GPS Permission not granted");
                } else if (this.apiClient != null && this.apiClient.isConnected()) {
                    Location lastLocation;
                    try {
                        lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
                    } catch (Exception e) {
                        OtaLogger.log(Log.WARN, "Synthesis", "GPS permission is not present");
                        lastLocation = null;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (lastLocation != null && !lastLocation.isFromMockProvider()) {
                            OtaLogger.log(Log.INFO, "Synthesis", "GPS captured from phone GPS");
                            this.location = lastLocation;
                        } else {
                            String str = lastLocation == null ? "not available" : "mocked";
                            OtaLogger.log(Log.DEBUG, "Synthesis", "GPS position from phone is " + str);
                        }
                    }
                } else {
                    OtaLogger.log(Log.DEBUG, "Synthesis", "GPS Google API Client is not connected");
                }
            } else {
                OtaLogger.log(Log.VERBOSE, "Synthesis", "GPS Mock check not available previous JB_MR2");
            }
        } else {
            OtaLogger.log(Log.DEBUG, "Synthesis", "GPS Phone reading has been deactivated");
        }
        // With no second part pending, the result is delivered now; otherwise timer 2 waits for
        // decodeSynthesis to complete it.
        if (!this.awaitingGps) {
            onSynthesis(buildFinalSynthesis());
            return;
        }
        startTimer(2, this.timeoutMs);
    }

    /**
     * Returns null when there is no key; otherwise it merges synthesis and vehicle GPS through
     * CsmConverter, marks the result BLE-captured and NEW for syncing, and links key and vehicle.
     */
    private VehicleSynthesis buildFinalSynthesis() {
        if (this.key == null) {
            OtaLogger.log(Log.ERROR, "Synthesis", "build final synthesis aborted!");
            return null;
        }
        VehicleSynthesis vehicleSynthesis = CsmConverter.toVehicleSynthesis(this.synthesis, this.gpsPosition);
        vehicleSynthesis.markBleCaptured();
        vehicleSynthesis.setKey(this.key);
        vehicleSynthesis.setSyncState(SyncState.NEW);
        vehicleSynthesis.setVehicle(this.key.getVehicle());
        // Phone fields stay unset unless decodeGpsPosition kept a location; its epoch-millisecond
        // time becomes a Date and its coordinates are narrowed from double to float.
        if (this.location != null) {
            vehicleSynthesis.setPhoneGpsAccuracy(this.location.getAccuracy());
            vehicleSynthesis.setPhoneGpsCaptureDate(new DateTime(this.location.getTime()).toDate());
            vehicleSynthesis.setPhoneGpsLatitude((float) this.location.getLatitude());
            vehicleSynthesis.setPhoneGpsLongitude((float) this.location.getLongitude());
        }
        return vehicleSynthesis;
    }

    public final boolean isAwaitingGps() {
        return this.awaitingGps;
    }
}
