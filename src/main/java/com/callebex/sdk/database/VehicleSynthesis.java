/*
 * ActiveAndroid model for one captured vehicle reading in the Syntheses table, tied to a Vehicle
 * and to the Key in use. The reading is kept as the rawSynthesis string; getSynthesis parses it
 * into a Synthesis object on demand, and getDoorsState falls back to that parsed object when no
 * door state was stored. Each row also carries vehicle and phone positions, an operation code and
 * state, a sync state and the isBleCaptured flag.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

import java.util.Date;

@Table(name = "Syntheses", id = "_id")
public class VehicleSynthesis extends Model {
    @Column(name = "ActionId")
    public int actionId;

    @Column(name = "DoorsState")
    public DoorsState doorsState;

    @Column(name = "GpsAccuracy")
    public float gpsAccuracy;

    /**
     * Primitive floats read 0 until set; gpsAccuracy sits beside them with no unit or range
     * enforced here.
     */
    @Column(name = "GpsLatitude")
    public float gpsLatitude;

    @Column(name = "GpsLongitude")
    public float gpsLongitude;

    /**
     * Declares no cascade actions, unlike the vehicle column, so deleting a Key is not set up to
     * remove its syntheses.
     */
    @Column(name = "Key")
    public Key key;

    @Column(name = "RawSynthesis")
    public String rawSynthesis;

    @Column(name = "PhoneGpsAccuracy")
    public float phoneGpsAccuracy;

    @Column(name = "PhoneGpsCaptureDate")
    public Date phoneGpsCaptureDate;

    @Column(name = "PhoneGpsLatitude")
    public float phoneGpsLatitude;

    @Column(name = "PhoneGpsLongitude")
    public float phoneGpsLongitude;

    /**
     * Starts false; markBleCaptured is the only method that changes it, and it only sets it to
     * true.
     */
    @Column(name = "IsBleCaptured")
    public boolean isBleCaptured = false;

    /**
     * Operation code and state are stored as given; nothing here checks them against each other or
     * against actionId.
     */
    @Column(name = "OperationCode")
    public OtaOperation operationCode;

    @Column(name = "OperationState")
    public OtaState operationState;

    public Synthesis synthesis;

    @Column(name = "SyncState")
    public SyncState syncState;

    /**
     * Capture time for the vehicle's gpsLatitude and gpsLongitude, separate from
     * phoneGpsCaptureDate for the phone fields.
     */
    @Column(name = "GpsCaptureDate")
    public Date gpsCaptureDate;

    @Column(name = "Vehicle", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Vehicle vehicle;

    public final int getActionId() {
        return actionId;
    }

    public final DoorsState getDoorsState() {
        // Without a stored state, derive it from the raw synthesis
        if (doorsState == null && rawSynthesis != null) {
            // Only two outcomes can be derived: a locked synthesis gives LOCKED and any other
            // gives ALL_UNLOCKED. The result is written back to the field, so it is returned from
            // then on and a later save() stores it.
            doorsState = getSynthesis().isDoorsLocked() ? DoorsState.LOCKED
                                                        : DoorsState.ALL_UNLOCKED;
        }
        // Null when there is neither a stored state nor a raw synthesis.
        return doorsState;
    }

    public final float getGpsAccuracy() {
        return gpsAccuracy;
    }

    public final float getGpsLatitude() {
        return gpsLatitude;
    }

    public final float getGpsLongitude() {
        return gpsLongitude;
    }

    public final Key getKey() {
        return key;
    }

    public final OtaOperation getOperationCode() {
        return operationCode;
    }

    public final OtaState getOperationState() {
        return operationState;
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

    public final String getRawSynthesis() {
        return rawSynthesis;
    }

    public final Date getGpsCaptureDate() {
        return gpsCaptureDate;
    }

    public final void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public final SyncState getSyncState() {
        return syncState;
    }

    public final boolean isBleCaptured() {
        return isBleCaptured;
    }

    // Parsed lazily from the raw synthesis and cached
    public final Synthesis getSynthesis() {
        // When rawSynthesis is null this returns null, which is why getDoorsState checks
        // rawSynthesis before using the result.
        if (synthesis == null && rawSynthesis != null) {
            synthesis = new Synthesis(rawSynthesis);
        }

        return synthesis;
    }

    public final void markBleCaptured() {
        isBleCaptured = true;
    }

    public final void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public final void setDoorsState(DoorsState doorsState) {
        this.doorsState = doorsState;
    }

    public final void setGpsCaptureDate(Date gpsCaptureDate) {
        this.gpsCaptureDate = gpsCaptureDate;
    }

    public final void setGpsLatitude(float gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public final void setGpsLongitude(float gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public final void setKey(Key key) {
        this.key = key;
    }

    public final void setOperationCode(OtaOperation operationCode) {
        this.operationCode = operationCode;
    }

    public final void setOperationState(OtaState operationState) {
        this.operationState = operationState;
    }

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

    public final void setRawSynthesis(String rawSynthesis) {
        this.rawSynthesis = rawSynthesis;
    }

    public final void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    @Override
    public String toString() {
        // Reads the doorsState field directly, so it prints null where getDoorsState would derive
        // a value, and it leaves out the phone, key and vehicle fields.
        return "VehicleSynthesis{" +
                "rawSynthesis='" + rawSynthesis + '\'' +
                ", actionId=" + actionId +
                ", syncState=" + syncState +
                ", operationCode=" + operationCode +
                ", operationState=" + operationState +
                ", doorsState=" + doorsState +
                ", gpsLatitude=" + gpsLatitude +
                ", gpsLongitude=" + gpsLongitude +
                ", gpsCaptureDate=" + gpsCaptureDate +
                ", isBleCaptured=" + isBleCaptured +
                '}';
    }
}
