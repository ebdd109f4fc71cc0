/*
 * Describes a key: identifiers, validity dates, mileage limit, enabled and used flags, argument
 * strings and the vehicle it belongs to. The fields are public with plain getters and setters and
 * no checks, so any value, null included, is accepted for the object-typed fields.
 */
package com.callebex.sdk.service.object.response;

import java.io.Serializable;

import org.joda.time.DateTime;

public class OtaKey implements Serializable {

    public String extId, keyArgs, keySensitiveArgs;
    /**
     * Primitive int, so an unset limit reads as 0 rather than null.
     */
    public int mileageLimit;
    public Long otaId;
    public OtaVehicle vehicle;
    public DateTime endDate;
    public DateTime beginDate;
    /**
     * Primitive flags, so both default to false until set.
     */
    public boolean isUsed, isEnabled;

    public DateTime getBeginDate() {
        return beginDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public String getExtId() {
        return extId;
    }

    public String getKeyArgs() {
        return keyArgs;
    }

    public String getKeySensitiveArgs() {
        return keySensitiveArgs;
    }

    public int getMileageLimit() {
        return mileageLimit;
    }

    public Long getOtaId() {
        return otaId;
    }

    public OtaVehicle getVehicle() {
        return vehicle;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setBeginDate(DateTime beginDate) {
        this.beginDate = beginDate;
    }

    /**
     * setEnabled and setIsEnabled both write isEnabled, so either one changes what isEnabled()
     * returns.
     */
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setIsEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setIsUsed(boolean used) {
        isUsed = used;
    }

    public void setKeyArgs(String keyArgs) {
        this.keyArgs = keyArgs;
    }

    public void setKeySensitiveArgs(String keySensitiveArgs) {
        this.keySensitiveArgs = keySensitiveArgs;
    }

    public void setMileageLimit(int mileageLimit) {
        this.mileageLimit = mileageLimit;
    }

    public void setOtaId(Long otaId) {
        this.otaId = otaId;
    }

    public void setVehicle(OtaVehicle vehicle) {
        this.vehicle = vehicle;
    }
}
