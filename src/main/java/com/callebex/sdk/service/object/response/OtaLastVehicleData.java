/*
 * Snapshot of the latest known vehicle data. It holds battery voltage, energy level and type,
 * mileage with its unit, the vehicle GPS position, door state, engine and charger flags, and a
 * capture time for each reading group. A second set of position fields, prefixed sdk, carries a
 * location with accuracy and its own capture date. Every accessor passes the field through
 * unchanged, with no checks and no unit conversion.
 */
package com.callebex.sdk.service.object.response;

import com.callebex.sdk.csm.EnergyType;
import com.callebex.sdk.csm.FuelUnit;
import com.callebex.sdk.csm.OdometerUnit;
import com.callebex.sdk.service.object.DoorsState;

import java.io.Serializable;
import java.util.Date;

public class OtaLastVehicleData implements Serializable {
    /**
     * Primitive int, so it reads 0 when never set.
     */
    public int activeDtcNumber;
    /**
     * Boxed Float, so null can mark an absent reading where a primitive field would read 0.0; the
     * same holds for the other Float fields below.
     */
    public Float batteryVoltage;
    public DoorsState doorsState;
    public Float energyLevel;
    public EnergyType energyType;
    public FuelUnit fuelUnit;
    /**
     * Vehicle-reported position as boxed floats, kept apart from the primitive sdkGps fields.
     */
    public Float gpsLatitude;
    public Float gpsLongitude;
    /**
     * The number alone carries no unit; read it together with odometerUnit.
     */
    public Float mileage;
    public OdometerUnit odometerUnit;
    /**
     * Primitive booleans default to false when never set.
     */
    public boolean malfunctionIndicatorLamp;
    public boolean connectedToCharger;
    /**
     * Each reading group has its own timestamp, and each can be null independently of the others.
     */
    public Date lastCaptureDate, lastEnergyCaptureDate, lastGpsCaptureDate, lastMileageCaptureDate;
    public boolean engineRunning;
    public Date sdkGpsCaptureDate;
    /**
     * Primitive floats that default to 0.0 and can never be null, unlike gpsLatitude and
     * gpsLongitude.
     */
    public float sdkGpsLatitude;
    public float sdkGpsLongitude;
    public float sdkGpsAccuracy;

    public int getActiveDtcNumber() {
        return this.activeDtcNumber;
    }

    public Float getBatteryVoltage() {
        return this.batteryVoltage;
    }

    public DoorsState getDoorsState() {
        return this.doorsState;
    }

    public Float getEnergyLevel() {
        return this.energyLevel;
    }

    public EnergyType getEnergyType() {
        return this.energyType;
    }

    public FuelUnit getFuelUnit() {
        return this.fuelUnit;
    }

    public Float getGpsLatitude() {
        return this.gpsLatitude;
    }

    public Float getGpsLongitude() {
        return this.gpsLongitude;
    }

    public Float getMileage() {
        return this.mileage;
    }

    public OdometerUnit getOdometerUnit() {
        return this.odometerUnit;
    }

    public boolean isMalfunctionIndicatorLamp() {
        return this.malfunctionIndicatorLamp;
    }

    public boolean isConnectedToCharger() {
        return this.connectedToCharger;
    }

    /**
     * Returns the stored mutable Date itself, so changing it through this reference changes this
     * object too; the other Date getters behave the same.
     */
    public Date getLastCaptureDate() {
        return lastCaptureDate;
    }

    public Date getLastEnergyCaptureDate() {
        return lastEnergyCaptureDate;
    }

    public Date getLastGpsCaptureDate() {
        return lastGpsCaptureDate;
    }

    public Date getLastMileageCaptureDate() {
        return lastMileageCaptureDate;
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    public Date getSdkGpsCaptureDate() {
        return sdkGpsCaptureDate;
    }

    public float getSdkGpsLatitude() {
        return sdkGpsLatitude;
    }

    public float getSdkGpsLongitude() {
        return sdkGpsLongitude;
    }

    public float getSdkGpsAccuracy() {
        return sdkGpsAccuracy;
    }

    public void setActiveDtcNumber(int activeDtcNumber) {
        this.activeDtcNumber = activeDtcNumber;
    }

    public void setBatteryVoltage(Float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setDoorsState(DoorsState doorsState) {
        this.doorsState = doorsState;
    }

    public void setEnergyLevel(Float energyLevel) {
        this.energyLevel = energyLevel;
    }

    public void setEnergyType(EnergyType energyType) {
        this.energyType = energyType;
    }

    public void setFuelUnit(FuelUnit fuelUnit) {
        this.fuelUnit = fuelUnit;
    }

    public void setGpsLatitude(Float gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public void setGpsLongitude(Float gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setMileage(Float mileage) {
        this.mileage = mileage;
    }

    public void setOdometerUnit(OdometerUnit odometerUnit) {
        this.odometerUnit = odometerUnit;
    }

    public void setMalfunctionIndicatorLamp(boolean malfunctionIndicatorLamp) {
        this.malfunctionIndicatorLamp = malfunctionIndicatorLamp;
    }

    public void setConnectedToCharger(boolean connectedToCharger) {
        this.connectedToCharger = connectedToCharger;
    }

    /**
     * Keeps the caller's Date reference rather than a copy, as do the other Date setters.
     */
    public void setLastCaptureDate(Date lastCaptureDate) {
        this.lastCaptureDate = lastCaptureDate;
    }

    public void setLastEnergyCaptureDate(Date lastEnergyCaptureDate) {
        this.lastEnergyCaptureDate = lastEnergyCaptureDate;
    }

    public void setLastGpsCaptureDate(Date lastGpsCaptureDate) {
        this.lastGpsCaptureDate = lastGpsCaptureDate;
    }

    public void setLastMileageCaptureDate(Date lastMileageCaptureDate) {
        this.lastMileageCaptureDate = lastMileageCaptureDate;
    }

    public void setEngineRunning(boolean engineRunning) {
        this.engineRunning = engineRunning;
    }

    public void setSdkGpsCaptureDate(Date sdkGpsCaptureDate) {
        this.sdkGpsCaptureDate = sdkGpsCaptureDate;
    }

    public void setSdkGpsLatitude(float sdkGpsLatitude) {
        this.sdkGpsLatitude = sdkGpsLatitude;
    }

    public void setSdkGpsLongitude(float sdkGpsLongitude) {
        this.sdkGpsLongitude = sdkGpsLongitude;
    }

    public void setSdkGpsAccuracy(float sdkGpsAccuracy) {
        this.sdkGpsAccuracy = sdkGpsAccuracy;
    }
}
