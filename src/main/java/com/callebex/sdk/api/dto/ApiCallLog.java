/*
 * Holds one logged API call as a Gson-mapped record: method name, input parameters, result, notes,
 * sender, timestamp, identifiers and a success flag. Fields are public, and each has a final
 * setter that assigns its argument directly with no checks, so a record can be filled field by
 * field.
 */
package com.callebex.sdk.api.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class ApiCallLog {
    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("result")
    public String result;

    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("inputParams")
    public String inputParams;

    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("notes")
    public String notes;

    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("method")
    public String method;

    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("datetime")
    public DateTime datetime;

    /**
     * Boxed Long, so logId and keyId stay null when unset or absent from JSON, unlike success,
     * which falls back to false.
     */
    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("logId")
    public Long logId;

    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("keyId")
    public Long keyId;

    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("sender")
    public String sender;

    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("success")
    public boolean success;

    /**
     * Setters are final, so subclasses cannot intercept assignment, and each stores its argument
     * as given, including null.
     */
    public final void setResult(String result) {
        this.result = result;
    }

    public final void setInputParams(String inputParams) {
        this.inputParams = inputParams;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    public final void setDatetime(DateTime datetime) {
        this.datetime = datetime;
    }

    public final void setLogId(Long logId) {
        this.logId = logId;
    }

    public final void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public final void setSender(String sender) {
        this.sender = sender;
    }

    public final void setSuccess(boolean success) {
        this.success = success;
    }
}
