/*
 * ActiveAndroid model for the most recent snapshot of one vehicle's readings, stored in the
 * LastSynthesis table and reached from Vehicle.lastVehicleSynthesis. It only holds values: each
 * setter assigns one field, and nothing here validates, converts or timestamps them, so callers
 * set each reading together with its unit and its capture date before saving. Boxed Float columns
 * can hold null for a missing reading, while the primitive phone GPS columns read 0 until set.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callebex.sdk.csm.EnergyType;
import com.callebex.sdk.csm.FuelUnit;
import com.callebex.sdk.csm.OdometerUnit;
import com.callebex.sdk.service.object.DoorsState;

import java.util.Date;

@Table(name = "LastSynthesis", id = "_id")
public class LastVehicleSynthesis extends Model {
    /**
     * Plain int, so a row saved without a count reads 0, which cannot be told apart from a real
     * count of 0.
     */
    @Column(name = "ActiveDtcNumber")
    public int activeDtcNumber;

    /**
     * Boxed Float columns such as this one can be null; a caller that unboxes the getter's result
     * into a float gets a NullPointerException when no reading was stored.
     */
    @Column(name = "BatteryVoltage")
    public Float batteryVoltage;

    /**
     * Primitive booleans like this one, engineRunning and malfunctionIndicatorLamp default to
     * false, so an unset flag cannot be told apart from a reported false.
     */
    @Column(name = "ConnectedToCharger")
    public boolean connectedToCharger;

    @Column(name = "DoorsState")
    public DoorsState doorsState;

    /**
     * Read together with energyType and fuelUnit; the number is kept as given, and no conversion
     * between units happens here.
     */
    @Column(name = "EnergyLevel")
    public Float energyLevel;

    @Column(name = "EnergyType")
    public EnergyType energyType;

    @Column(name = "EngineRunning")
    public boolean engineRunning;

    @Column(name = "FuelUnit")
    public FuelUnit fuelUnit;

    /**
     * Vehicle position, kept separately from the phone position below; its freshness is
     * lastGpsCaptureDate, which setGpsLatitude and setGpsLongitude do not update.
     */
    @Column(name = "GpsLatitude")
    public Float gpsLatitude;

    @Column(name = "GpsLongitude")
    public Float gpsLongitude;

    /**
     * Each reading group has its own capture date (overall, energy, GPS, mileage, phone GPS), so
     * within one row one group can be newer than another.
     */
    @Column(name = "LastCaptureDate")
    public Date lastCaptureDate;

    @Column(name = "LastEnergyCaptureDate")
    public Date lastEnergyCaptureDate;

    @Column(name = "LastGpsCaptureDate")
    public Date lastGpsCaptureDate;

    @Column(name = "LastMileageCaptureDate")
    public Date lastMileageCaptureDate;

    @Column(name = "MalfunctionIndicatorLamp")
    public boolean malfunctionIndicatorLamp;

    /**
     * Kept in the unit named by odometerUnit; setMileage leaves lastMileageCaptureDate unchanged,
     * so callers must set both.
     */
    @Column(name = "Mileage")
    public Float mileage;

    @Column(name = "OdometerUnit")
    public OdometerUnit odometerUnit;

    /**
     * Phone fields are primitive floats that read 0 until set, and latitude 0, longitude 0 is a
     * real position, so only a null phoneGpsCaptureDate can show that no phone fix was recorded,
     * provided callers set it with each fix.
     */
    @Column(name = "PhoneGpsAccuracy")
    public float phoneGpsAccuracy;

    @Column(name = "PhoneGpsCaptureDate")
    public Date phoneGpsCaptureDate;

    @Column(name = "PhoneGpsLatitude")
    public float phoneGpsLatitude;

    @Column(name = "PhoneGpsLongitude")
    public float phoneGpsLongitude;

    public final int getActiveDtcNumber() {
        return activeDtcNumber;
    }

    public final Float getBatteryVoltage() {
        return batteryVoltage;
    }

    public final DoorsState getDoorsState() {
        return doorsState;
    }

    public final Float getEnergyLevel() {
        return energyLevel;
    }

    public final EnergyType getEnergyType() {
        return energyType;
    }

    public final FuelUnit getFuelUnit() {
        return fuelUnit;
    }

    public final Float getGpsLatitude() {
        return gpsLatitude;
    }

    public final Float getGpsLongitude() {
        return gpsLongitude;
    }

    public final Date getLastCaptureDate() {
        return lastCaptureDate;
    }

    public final Date getLastEnergyCaptureDate() {
        return lastEnergyCaptureDate;
    }

    public final Date getLastGpsCaptureDate() {
        return lastGpsCaptureDate;
    }

    public final Date getLastMileageCaptureDate() {
        return lastMileageCaptureDate;
    }

    public final Float getMileage() {
        return mileage;
    }

    public final OdometerUnit getOdometerUnit() {
        return odometerUnit;
    }

    public final float getPhoneGpsAccuracy() {
        return phoneGpsAccuracy;
    }

    public final Date getPhoneGpsCaptureDate() {
        return phoneGpsCaptureDate;
    }

    public final float getPhoneGpsLatitude() {
        return phoneGpsLatitude;
    }

    public final float getPhoneGpsLongitude() {
        return phoneGpsLongitude;
    }

    public final boolean isConnectedToCharger() {
        return connectedToCharger;
    }

    public final boolean isEngineRunning() {
        return engineRunning;
    }

    public final boolean isMalfunctionIndicatorLamp() {
        return malfunctionIndicatorLamp;
    }

    /**
     * Accepts any int, negatives included; no range check is made before saving.
     */
    public final void setActiveDtcNumber(int activeDtcNumber) {
        this.activeDtcNumber = activeDtcNumber;
    }

    public final void setBatteryVoltage(Float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public final void setConnectedToCharger(boolean connectedToCharger) {
        this.connectedToCharger = connectedToCharger;
    }

    public final void setDoorsState(DoorsState doorsState) {
        this.doorsState = doorsState;
    }

    public final void setEnergyLevel(Float energyLevel) {
        this.energyLevel = energyLevel;
    }

    public final void setEnergyType(EnergyType energyType) {
        this.energyType = energyType;
    }

    public final void setEngineRunning(boolean engineRunning) {
        this.engineRunning = engineRunning;
    }

    public final void setFuelUnit(FuelUnit fuelUnit) {
        this.fuelUnit = fuelUnit;
    }

    public final void setGpsLatitude(Float gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public final void setGpsLongitude(Float gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public final void setLastCaptureDate(Date lastCaptureDate) {
        this.lastCaptureDate = lastCaptureDate;
    }

    public final void setLastEnergyCaptureDate(Date lastEnergyCaptureDate) {
        this.lastEnergyCaptureDate = lastEnergyCaptureDate;
    }

    public final void setLastGpsCaptureDate(Date lastGpsCaptureDate) {
        this.lastGpsCaptureDate = lastGpsCaptureDate;
    }

    public final void setLastMileageCaptureDate(Date lastMileageCaptureDate) {
        this.lastMileageCaptureDate = lastMileageCaptureDate;
    }

    public final void setMalfunctionIndicatorLamp(boolean malfunctionIndicatorLamp) {
        this.malfunctionIndicatorLamp = malfunctionIndicatorLamp;
    }

    public final void setMileage(Float mileage) {
        this.mileage = mileage;
    }

    public final void setOdometerUnit(OdometerUnit odometerUnit) {
        this.odometerUnit = odometerUnit;
    }

    /**
     * Accuracy is stored as given, with no unit or range enforced here.
     */
    public final void setPhoneGpsAccuracy(float phoneGpsAccuracy) {
        this.phoneGpsAccuracy = phoneGpsAccuracy;
    }

    public final void setPhoneGpsCaptureDate(Date phoneGpsCaptureDate) {
        this.phoneGpsCaptureDate = phoneGpsCaptureDate;
    }

    public final void setPhoneGpsLatitude(float phoneGpsLatitude) {
        this.phoneGpsLatitude = phoneGpsLatitude;
    }

    public final void setPhoneGpsLongitude(float phoneGpsLongitude) {
        this.phoneGpsLongitude = phoneGpsLongitude;
    }
}
