/*
 * Holds a vehicle status snapshot from JSON: energy level and type, fuel and odometer units,
 * mileage, battery voltage, door state, engine and charger flags, a lamp flag, activeDtcNumber,
 * and two GPS fixes with their own capture times. Every getter returns its field unchanged, so
 * null checks fall to the caller.
 */
package com.callebex.sdk.api.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.csm.EnergyType;
import com.callebex.sdk.csm.FuelUnit;
import com.callebex.sdk.csm.OdometerUnit;
import com.callebex.sdk.service.object.DoorsState;

import org.joda.time.DateTime;

public class VehicleStatus {

    /**
     * sdkGpsCoordinates and gpsCoordinates are two independent fixes of the same type, and the
     * sdkGps name matches the sdkGps keys that OperationEvent uses for its phone readings.
     */
    @SerializedName("sdkGpsCoordinates")
    @Expose
    public GpsCoordinates sdkGpsCoordinates;

    /**
     * energyLevel, mileage and batteryVoltage are boxed Float, so a missing key yields null, while
     * the boolean flags and activeDtcNumber fall back to false and 0 and cannot show absence.
     */
    @SerializedName("energyLevel")
    @Expose
    public Float energyLevel;

    @SerializedName("doorsState")
    @Expose
    public DoorsState doorsState;

    @SerializedName("odometerUnit")
    @Expose
    public OdometerUnit odometerUnit;

    @SerializedName("connectedToCharger")
    @Expose
    public boolean connectedToCharger;

    @SerializedName("gpsCoordinates")
    @Expose
    public GpsCoordinates gpsCoordinates;

    /**
     * Energy and mileage carry their own capture dates, separate from the overall lastCaptureDate,
     * so each reading can have a different age.
     */
    @SerializedName("lastEnergyCaptureDate")
    @Expose
    public DateTime lastEnergyCaptureDate;

    @SerializedName("lastMileageCaptureDate")
    @Expose
    public DateTime lastMileageCaptureDate;

    @SerializedName("mileage")
    @Expose
    public Float mileage;

    @SerializedName("lastCaptureDate")
    @Expose
    public DateTime lastCaptureDate;

    @SerializedName("malfunctionIndicatorLamp")
    @Expose
    public boolean malfunctionIndicatorLamp;

    @SerializedName("fuelUnit")
    @Expose
    public FuelUnit fuelUnit;

    @SerializedName("engineRunning")
    @Expose
    public boolean engineRunning;

    @SerializedName("energyType")
    @Expose
    public EnergyType energyType;

    /**
     * Primitive int, so a reply without "activeDtcNumber" reads as 0, just like one that reports
     * zero.
     */
    @SerializedName("activeDtcNumber")
    @Expose
    public int activeDtcNumber;

    @SerializedName("batteryVoltage")
    @Expose
    public Float batteryVoltage;

    public final DateTime getLastEnergyCaptureDate() {
        return this.lastEnergyCaptureDate;
    }

    public final boolean isConnectedToCharger() {
        return this.connectedToCharger;
    }

    public final Float getEnergyLevel() {
        return this.energyLevel;
    }

    public final DateTime getLastMileageCaptureDate() {
        return this.lastMileageCaptureDate;
    }

    public final boolean isMalfunctionIndicatorLamp() {
        return this.malfunctionIndicatorLamp;
    }

    public final DateTime getLastCaptureDate() {
        return this.lastCaptureDate;
    }

    public final FuelUnit getFuelUnit() {
        return this.fuelUnit;
    }

    public final boolean isEngineRunning() {
        return this.engineRunning;
    }

    public final DoorsState getDoorsState() {
        return this.doorsState;
    }

    public final EnergyType getEnergyType() {
        return this.energyType;
    }

    public final int getActiveDtcNumber() {
        return this.activeDtcNumber;
    }

    public final GpsCoordinates getGpsCoordinates() {
        return this.gpsCoordinates;
    }

    public final OdometerUnit getOdometerUnit() {
        return this.odometerUnit;
    }

    public final Float getMileage() {
        return this.mileage;
    }

    public final GpsCoordinates getSdkGpsCoordinates() {
        return this.sdkGpsCoordinates;
    }

    public final Float getBatteryVoltage() {
        return this.batteryVoltage;
    }
}
