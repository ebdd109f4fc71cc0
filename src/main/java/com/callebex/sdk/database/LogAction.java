/*
 * ActiveAndroid model for one logged call in the LogActions table. It records when the call ran,
 * who sent it, the method, its inputs, result, notes and outcome, plus a sync state, and it only
 * stores these through plain getters and setters.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callebex.sdk.service.object.SyncState;

import java.util.Date;

@Table(name = "LogActions", id = "_id")
public class LogAction extends Model {
    @Column(name = "Date")
    public Date date;

    @Column(name = "InputParams")
    public String inputParams;

    /**
     * A plain Long rather than a Key reference, so no foreign key or cascade applies: deleting a
     * Key leaves its log rows in place with an id that points at no row.
     */
    @Column(name = "KeyId")
    public Long keyId;

    @Column(name = "Method")
    public String method;

    @Column(name = "Notes")
    public String notes;

    @Column(name = "Result")
    public String result;

    @Column(name = "Sender")
    public String sender;

    /**
     * Boxed Boolean, so it can hold null as well as true and false, and unboxing getSuccess() into
     * a boolean throws when it is null.
     */
    @Column(name = "Success")
    public Boolean success;

    /**
     * Only setSyncState changes this; saving a row does not update it.
     */
    @Column(name = "SyncState")
    public SyncState syncState;

    public final Date getDate() {
        return date;
    }

    public final String getInputParams() {
        return inputParams;
    }

    public final Long getKeyId() {
        return keyId;
    }

    public final String getMethod() {
        return method;
    }

    public final String getNotes() {
        return notes;
    }

    public final String getResult() {
        return result;
    }

    public final String getSender() {
        return sender;
    }

    public final Boolean getSuccess() {
        return success;
    }

    public final SyncState getSyncState() {
        return syncState;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setInputParams(String inputParams) {
        this.inputParams = inputParams;
    }

    public final void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    public final void setResult(String result) {
        this.result = result;
    }

    public final void setSender(String sender) {
        this.sender = sender;
    }

    public final void setSuccess(Boolean success) {
        this.success = success;
    }

    public final void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }
}
