/*
 * ActiveAndroid model for one key row in the Keys table, linked to a Vehicle and to a VirtualKey.
 * Fields are public columns with plain getters and setters, and persistence goes through the
 * inherited Model save and delete. A new key starts disabled and unused.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "Keys", id = "_id")

public class Key extends Model {
    /**
     * Defaults to false on a new object; enable() is the only method here that changes it, and no
     * method here sets it back to false.
     */
    @Column(name = "Enabled")
    public boolean enabled = false;

    @Column(name = "EndDateReal")
    public Date endDateReal;

    @Column(name = "EndDateScheduled")
    public Date endDateScheduled;

    @Column(name = "ExtId")
    public String extId;

    @Column(name = "keyArgs")
    public String keyArgs;

    @Column(name = "keySensitiveArgs")
    public String keySensitiveArgs;

    @Column(name = "MileageLimit")
    public int mileageLimit;

    /**
     * Declared unique with ROLLBACK on conflict, so saving a second row whose OtaId is already
     * stored makes SQLite abort the statement and roll back the surrounding transaction instead of
     * replacing the row.
     */
    @Column(name = "OtaId", unique = true, onUniqueConflict = Column.ConflictAction.ROLLBACK)
    public Long otaId;

    @Column(name = "StartDateReal")
    public Date startDateReal;

    @Column(name = "StartDateScheduled")
    public Date startDateScheduled;

    @Column(name = "Used")
    public boolean used = false;

    /**
     * ActiveAndroid stores the referenced Vehicle's row id, so the vehicle must be saved first;
     * with the cascade actions, deleting that vehicle row also deletes this key.
     */
    @Column(name = "Vehicle", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public Vehicle vehicle;

    /**
     * Stored under the column name Token and cascaded like vehicle, so deleting the referenced
     * VirtualKey also removes this key row.
     */
    @Column(name = "Token", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public VirtualKey virtualKey;

    public final Date getEndDateScheduled() {
        return endDateScheduled;
    }

    public final String getExtId() {
        return extId;
    }

    public final String getKeyArgs() {
        return keyArgs;
    }

    public final String getKeySensitiveArgs() {
        return keySensitiveArgs;
    }

    public final Long getOtaId() {
        return otaId;
    }

    public final Date getStartDateScheduled() {
        return startDateScheduled;
    }

    public final VirtualKey getVirtualKey() {
        return virtualKey;
    }

    public final Vehicle getVehicle() {
        return vehicle;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isUsed() {
        return used;
    }

    public final void enable() {
        enabled = true;
    }

    public final void setEndDateScheduled(Date endDateScheduled) {
        this.endDateScheduled = endDateScheduled;
    }

    public final void setExtId(String extId) {
        this.extId = extId;
    }

    public final void setKeyArgs(String keyArgs) {
        this.keyArgs = keyArgs;
    }

    public final void setKeySensitiveArgs(String keySensitiveArgs) {
        this.keySensitiveArgs = keySensitiveArgs;
    }

    public final void setOtaId(Long otaId) {
        this.otaId = otaId;
    }

    public final void setStartDateScheduled(Date startDateScheduled) {
        this.startDateScheduled = startDateScheduled;
    }

    public final void setUsed(boolean used) {
        this.used = used;
    }

    public final void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public final void setVirtualKey(VirtualKey virtualKey) {
        this.virtualKey = virtualKey;
    }
}
