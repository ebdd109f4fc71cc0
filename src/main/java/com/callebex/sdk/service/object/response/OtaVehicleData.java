/*
 * Carries one snapshot of vehicle telemetry as a serializable bean. Unit and type enums sit beside
 * the raw numbers, GPS is kept as two independent fixes, and door and diagnostic flags complete
 * it. Only id is fixed at construction. Every other field is public and mutable, read or written
 * through accessors that do no checks or conversions, so callers must keep units and fixes
 * consistent themselves.
 */
package com.callebex.sdk.service.object.response;

import com.callebex.sdk.csm.DistanceType;
import com.callebex.sdk.csm.EnergyType;
import com.callebex.sdk.csm.FuelUnit;
import com.callebex.sdk.csm.OdometerUnit;
import com.callebex.sdk.service.object.DoorsState;

import java.io.Serializable;

import org.joda.time.DateTime;

public class OtaVehicleData implements Serializable {

    /**
     * Final and without a setter, so the constructor argument is the only way to set it; it can be
     * null because it is boxed.
     */
    public final Long id;
    /**
     * Primitive fields like this one default to 0, 0f or false, so a value never set looks the
     * same as a real zero or false reading.
     */
    public float batteryVoltage;
    public boolean connectedToCharger;
    /**
     * Held by reference; Joda DateTime is immutable, so sharing one instance between snapshots
     * does not let either change the other.
     */
    public DateTime date;
    /**
     * Unit and type enums are stored apart from the numbers; nothing here converts or checks one
     * against the other.
     */
    public DistanceType distanceType;
    public EnergyType energyType;
    public boolean engineRunning;
    public FuelUnit fuelUnit;
    public boolean isBleCaptured;
    public OtaOperation operationCode;
    public OtaState operationState;
    public OdometerUnit odometerUnit;
    /**
     * The current value is a float while the start value is an int, so comparing them widens the
     * int; start 40 and current 37.5f give a difference of -2.5f.
     */
    public float energyCurrent;
    public int energyStart;
    public float gpsAccuracy;
    public DateTime gpsCaptureDate;
    /**
     * Floats give about seven significant digits: near 48 degrees adjacent floats are 2^-18 apart,
     * roughly 0.0000038 degrees.
     */
    public float gpsLatitude;
    public float gpsLongitude;
    /**
     * A second fix with its own accuracy, capture date and coordinates. Nothing links it to the
     * gps fields above, so one set can be filled while the other stays at zero.
     */
    public float sdkGpsAccuracy;
    public DateTime sdkGpsCaptureDate;
    public float sdkGpsLatitude;
    public float sdkGpsLongitude;
    public float mileageCurrent;
    /**
     * Same pairing as energy: an int start value beside a float current value.
     */
    public int mileageStart;

    public DoorsState doorsState;
    public boolean doorsLocked;
    public boolean malfunctionIndicatorLamp;
    /**
     * A single int with default 0, so one code is held per snapshot.
     */
    public int activeDtcErrorCode;

    /**
     * Whatever Long is passed, including null, becomes id unchanged.
     */
    public OtaVehicleData(Long offlineKeyId) {
        this.id = offlineKeyId;
    }

    /**
     * Getters return fields directly; object-typed ones such as DateTime, DoorsState and the enums
     * come back by reference.
     */
    public float getBatteryVoltage() {
        return batteryVoltage;
    }

    public DateTime getDate() {
        return date;
    }

    public DistanceType getDistanceType() {
        return distanceType;
    }

    public DoorsState getDoorsState() {
        return doorsState;
    }

    public float getEnergyCurrent() {
        return energyCurrent;
    }

    public int getEnergyStart() {
        return energyStart;
    }

    public EnergyType getEnergyType() {
        return energyType;
    }

    public FuelUnit getFuelUnit() {
        return fuelUnit;
    }

    public float getGpsAccuracy() {
        return gpsAccuracy;
    }

    public DateTime getGpsCaptureDate() {
        return gpsCaptureDate;
    }

    public float getGpsLatitude() {
        return gpsLatitude;
    }

    public float getGpsLongitude() {
        return gpsLongitude;
    }

    public float getMileageCurrent() {
        return mileageCurrent;
    }

    public int getMileageStart() {
        return mileageStart;
    }

    public OdometerUnit getOdometerUnit() {
        return odometerUnit;
    }

    public OtaOperation getOperationCode() {
        return operationCode;
    }

    public OtaState getOperationState() {
        return operationState;
    }

    public float getSdkGpsAccuracy() {
        return sdkGpsAccuracy;
    }

    public DateTime getSdkGpsCaptureDate() {
        return sdkGpsCaptureDate;
    }

    public float getSdkGpsLatitude() {
        return sdkGpsLatitude;
    }

    public float getSdkGpsLongitude() {
        return sdkGpsLongitude;
    }

    public boolean isBleCaptured() {
        return isBleCaptured;
    }

    public boolean isConnectedToCharger() {
        return connectedToCharger;
    }

    public boolean isDoorsLocked() {
        return doorsLocked;
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    public boolean isMalfunctionIndicatorLamp() {
        return malfunctionIndicatorLamp;
    }

    public int getActiveDtcErrorCode() {
        return activeDtcErrorCode;
    }

    /**
     * Setters store values as given, so a negative code or a null enum is kept as is.
     */
    public void setActiveDtcErrorCode(int activeDtcErrorCode) {
        this.activeDtcErrorCode = activeDtcErrorCode;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setConnectedToCharger(boolean connectedToCharger) {
        this.connectedToCharger = connectedToCharger;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setDistanceType(DistanceType distanceType) {
        this.distanceType = distanceType;
    }

    public void setDoorsLocked(boolean doorsLocked) {
        this.doorsLocked = doorsLocked;
    }

    public void setDoorsState(DoorsState doorsState) {
        this.doorsState = doorsState;
    }

    public void setEnergyCurrent(float energyCurrent) {
        this.energyCurrent = energyCurrent;
    }

    public void setEnergyStart(int energyStart) {
        this.energyStart = energyStart;
    }

    public void setEnergyType(EnergyType energyType) {
        this.energyType = energyType;
    }

    public void setEngineRunning(boolean engineRunning) {
        this.engineRunning = engineRunning;
    }

    public void setFuelUnit(FuelUnit fuelUnit) {
        this.fuelUnit = fuelUnit;
    }

    public void setGpsAccuracy(float gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public void setGpsCaptureDate(DateTime gpsCaptureDate) {
        this.gpsCaptureDate = gpsCaptureDate;
    }

    public void setGpsLatitude(float gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public void setGpsLongitude(float gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setIsBleCaptured(boolean isBleCaptured) {
        this.isBleCaptured = isBleCaptured;
    }

    public void setMalfunctionIndicatorLamp(boolean malfunctionIndicatorLamp) {
        this.malfunctionIndicatorLamp = malfunctionIndicatorLamp;
    }

    public void setMileageCurrent(float mileageCurrent) {
        this.mileageCurrent = mileageCurrent;
    }

    public void setMileageStart(int mileageStart) {
        this.mileageStart = mileageStart;
    }

    public void setOdometerUnit(OdometerUnit odometerUnit) {
        this.odometerUnit = odometerUnit;
    }

    public void setOperationCode(OtaOperation operationCode) {
        this.operationCode = operationCode;
    }

    public void setOperationState(OtaState operationState) {
        this.operationState = operationState;
    }

    public void setSdkGpsAccuracy(float sdkGpsAccuracy) {
        this.sdkGpsAccuracy = sdkGpsAccuracy;
    }

    public void setSdkGpsCaptureDate(DateTime sdkGpsCaptureDate) {
        this.sdkGpsCaptureDate = sdkGpsCaptureDate;
    }

    public void setSdkGpsLatitude(float sdkGpsLatitude) {
        this.sdkGpsLatitude = sdkGpsLatitude;
    }

    public void setSdkGpsLongitude(float sdkGpsLongitude) {
        this.sdkGpsLongitude = sdkGpsLongitude;
    }
}
