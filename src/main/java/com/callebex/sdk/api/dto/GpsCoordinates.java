/*
 * Holds a Gson-mapped position fix: latitude, longitude and accuracy as boxed floats, plus first
 * and last capture times, with getters for the coordinates, accuracy and last capture time.
 */
package com.callebex.sdk.api.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class GpsCoordinates {

    /**
     * Boxed Float fields are null when the JSON omits them, so callers must check them before
     * unboxing.
     */
    @SerializedName("accuracy")
    @Expose
    public Float accuracy;

    @SerializedName("latitude")
    @Expose
    public Float latitude;

    @SerializedName("initialCaptureDate")
    @Expose
    public DateTime initialCaptureDate;

    @SerializedName("longitude")
    @Expose
    public Float longitude;

    @SerializedName("lastCaptureDate")
    @Expose
    public DateTime lastCaptureDate;

    public final Float getAccuracy() {
        return this.accuracy;
    }

    public final Float getLatitude() {
        return this.latitude;
    }

    public final Float getLongitude() {
        return this.longitude;
    }

    public final DateTime getLastCaptureDate() {
        return this.lastCaptureDate;
    }
}
