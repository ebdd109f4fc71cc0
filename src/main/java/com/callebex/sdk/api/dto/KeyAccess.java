/*
 * Describes one granted key access as read from JSON: its validity window, key argument strings,
 * virtual key tokens, the vehicle and a vehicle status snapshot. Getters return the stored
 * references directly, so the list and nested objects are shared with the caller, and only
 * getSingleShotSecurity adds logic.
 */
package com.callebex.sdk.api.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.DateTime;

public class KeyAccess {

    @Expose
    @SerializedName("beginDate")
    public DateTime beginDate;
    @Expose
    @SerializedName("keySensitiveArgs")
    public String keySensitiveArgs;
    /**
     * The JSON key "id" is read into otaId, and getOtaId is its accessor.
     */
    @Expose
    @SerializedName("id")
    public Long otaId;
    /**
     * Holds a list of tokens alongside the single virtualKey below, and either may be null when
     * its key is absent.
     */
    @Expose
    @SerializedName("virtualKeys")
    public List<KeyToken> virtualKeys;
    @Expose
    @SerializedName("keyArgs")
    public String keyArgs;
    @Expose
    @SerializedName("vehicle")
    public Vehicle2 vehicle;
    @Expose
    @SerializedName("extId")
    public String extId;
    /**
     * Primitive int, so a missing "mileageLimit" reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    @Expose
    @SerializedName("mileageLimit")
    public int mileageLimit;
    @Expose
    @SerializedName("virtualKey")
    public KeyToken virtualKey;
    @Expose
    @SerializedName("endDate")
    public DateTime endDate;
    @Expose
    @SerializedName("vehicleSynthesis")
    public VehicleStatus vehicleSynthesis;
    @Expose
    @SerializedName("singleShotSecurity")
    public Boolean singleShotSecurity;

    public final Vehicle2 getVehicle() {
        return this.vehicle;
    }

    public final String getKeySensitiveArgs() {
        return this.keySensitiveArgs;
    }

    public final String getKeyArgs() {
        return this.keyArgs;
    }

    public final Long getOtaId() {
        return this.otaId;
    }

    public final String getExtId() {
        return this.extId;
    }

    public final KeyToken getVirtualKey() {
        return this.virtualKey;
    }

    public final DateTime getBeginDate() {
        return this.beginDate;
    }

    /**
     * Maps an absent or null "singleShotSecurity" to false, while true and false pass through
     * unboxed.
     */
    public final boolean getSingleShotSecurity() {
        return this.singleShotSecurity == null ? false : this.singleShotSecurity;
    }

    public final DateTime getEndDate() {
        return this.endDate;
    }

    public final List<KeyToken> getVirtualKeys() {
        return this.virtualKeys;
    }

    public final VehicleStatus getVehicleSynthesis() {
        return this.vehicleSynthesis;
    }
}
