/*
 * Request body for a key, copied field by field from an OtaKeyRequest and written by Gson under
 * the JSON names given in each annotation. The request does not supply the "syntheses" list.
 * Callers add it afterwards with setVehicleSynthesisList, so the payload is built in two steps
 * before it is sent.
 */
package com.callebex.sdk.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.dto.OperationEvent;
import com.callebex.sdk.service.object.request.OtaKeyRequest;

import java.util.List;

import org.joda.time.DateTime;

public class OtaKeyPayload {

    /**
     * Beginning validity date.
     */
    @Expose
    @SerializedName("beginDate")
    public DateTime beginDate;
    /**
     * End validity date.
     */
    @Expose
    @SerializedName("endDate")
    public DateTime endDate;
    /**
     * External ID of the key.
     */
    @Expose
    @SerializedName("extId")
    public String extId;
    /**
     * Internal ID of the key.
     */
    @Expose
    @SerializedName("id")
    public Long otaId;
    /**
     * External ID of the vehicle.
     */
    @Expose
    @SerializedName("vehicleExtId")
    public String vehicleExtId;
    /**
     * Internal ID of the vehicle.
     */
    @Expose
    @SerializedName("vehicleId")
    public Long vehicleId;
    /**
     * Sent as "enableNow". It is a boxed Boolean, so it can stay null and be left out of the JSON.
     */
    @Expose
    @SerializedName("enableNow")
    public Boolean enableNow;

    /**
     * Key security type.
     */
    @Expose
    @SerializedName("security")
    public String security;
    /**
     * Number of tokens.
     */
    @Expose
    @SerializedName("tokenNbr")
    public Integer tokenNbr;
    /**
     * Copied from isSingleShotSecurity, and stays null when the request was null.
     */
    @Expose
    @SerializedName("singleShotSecurity")
    public Boolean singleShotSecurity;

    /**
     * List of vehicle syntheses.
     */
    @Expose
    @SerializedName("syntheses")
    public List<OperationEvent> vehicleSynthesisList;

    public OtaKeyPayload(OtaKeyRequest request) {
        // A null request leaves every field null, and Gson leaves null fields out of its output by
        // default.
        if (request == null) return;
        this.beginDate = request.getBeginDate();
        this.endDate = request.getEndDate();
        this.extId = request.getExtId();
        this.otaId = request.getOtaId();
        this.vehicleExtId = request.getVehicleExtId();
        this.vehicleId = request.getVehicleId();
        this.enableNow = request.isEnableNow();
        this.security = request.getSecurity();
        this.tokenNbr = request.getTokenNbr();
        this.singleShotSecurity = request.isSingleShotSecurity();
    }

    public final String getExtId() {
        return extId;
    }

    public final Long getOtaId() {
        return otaId;
    }

    /**
     * Only way to fill "syntheses", since the constructor never sets it. Without this call the
     * list stays null.
     */
    public final void setVehicleSynthesisList(List<OperationEvent> vehicleSynthesisList) {
        this.vehicleSynthesisList = vehicleSynthesisList;
    }
}
