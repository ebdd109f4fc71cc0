/*
 * Records one vehicle operation for JSON: operation code, state, action and result, a rolling
 * event id, a raw synthesis string, an isBleCaptured flag and two sets of GPS readings, with the
 * phone set written under sdkGps keys. Callers fill it through final setters, since the class
 * offers no getters, and Gson reads the public fields.
 */
package com.callebex.sdk.api.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class OperationEvent {

    @SerializedName("rawSynthesis")
    @Expose
    public String rawSynthesis;
    @SerializedName("result")
    @Expose
    public String result;
    @SerializedName("eventRollingId")
    @Expose
    public int eventRollingId;

    @SerializedName("operationCode")
    @Expose
    public String operationCode;
    @SerializedName("operationState")
    @Expose
    public String operationState;
    @SerializedName("action")
    @Expose
    public String action;

    /**
     * Coordinates and accuracy are primitive floats, so an unset reading is written as 0.0 rather
     * than being omitted.
     */
    @SerializedName("gpsLatitude")
    @Expose
    public float gpsLatitude;

    @SerializedName("gpsLongitude")
    @Expose
    public float gpsLongitude;

    @SerializedName("gpsCaptureDate")
    @Expose
    public DateTime gpsCaptureDate;

    @SerializedName("gpsAccuracy")
    @Expose
    public float gpsAccuracy;

    @SerializedName("isBleCaptured")
    @Expose
    public boolean isBleCaptured;

    /**
     * The phone* fields are written under the "sdkGps" JSON keys, so the Java names and the wire
     * names differ here.
     */
    @SerializedName("sdkGpsLatitude")
    @Expose
    public float phoneGpsLatitude;

    @SerializedName("sdkGpsLongitude")
    @Expose
    public float phoneGpsLongitude;

    @SerializedName("sdkGpsCaptureDate")
    @Expose
    public DateTime phoneGpsCaptureDate;

    @SerializedName("sdkGpsAccuracy")
    @Expose
    public float phoneGpsAccuracy;


    /**
     * Gson uses this no-argument constructor when one exists, and it leaves every field at its
     * default: null references, 0 numbers and false flags.
     */
    public OperationEvent() {

    }

    @SuppressWarnings("unused")
    public final void setRawSynthesis(String rawSynthesis) {
        this.rawSynthesis = rawSynthesis;
    }

    @SuppressWarnings("unused")
    public final void setGpsLatitude(float gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public final void setGpsCaptureDate(DateTime gpsCaptureDate) {
        this.gpsCaptureDate = gpsCaptureDate;
    }

    public final void setResult(String result) {
        this.result = result;
    }

    public final void setEventRollingId(int eventRollingId) {
        this.eventRollingId = eventRollingId;
    }

    @SuppressWarnings("unused")
    public final void setPhoneGpsLatitude(float sdkGpsLatitude) {
        this.phoneGpsLatitude = sdkGpsLatitude;
    }

    public final void setBleCaptured(boolean bleCaptured) {
        isBleCaptured = bleCaptured;
    }

    public final void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public final void setPhoneGpsAccuracy(float phoneGpsAccuracy) {
        this.phoneGpsAccuracy = phoneGpsAccuracy;
    }

    public final void setGpsLongitude(float gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    /**
     * Like the latitude setter, this takes sdkGpsLongitude and stores it in phoneGpsLongitude,
     * which is serialized as "sdkGpsLongitude".
     */
    public final void setPhoneGpsLongitude(float sdkGpsLongitude) {
        this.phoneGpsLongitude = sdkGpsLongitude;
    }

    public final void setOperationState(String operationState) {
        this.operationState = operationState;
    }

    /**
     * Sets the capture time of the phone reading, which is kept separate from gpsCaptureDate so
     * that the two fixes can carry different times.
     */
    public final void setPhoneGpsCaptureDate(DateTime sdkGpsCaptureDate) {
        this.phoneGpsCaptureDate = sdkGpsCaptureDate;
    }

}
