/*
 * Holds one vehicle record as a serializable bean. All eight fields are public and each also has a
 * plain getter and setter, with no validation or derived values. The nested OtaLastVehicleData is
 * stored and returned by reference.
 */
package com.callebex.sdk.service.object.response;

import java.io.Serializable;

public class OtaVehicle implements Serializable {
    /**
     * Boxed, so it is null until set, while the primitive isEnabled below reads false until set.
     */
    public Long otaId;
    public String otaExtId;
    public boolean isEnabled;
    public String brand;
    public String model;
    public String plate;
    public String vin;
    public OtaLastVehicleData lastVehicleData;

    public String getBrand() {
        return brand;
    }

    public OtaLastVehicleData getLastVehicleData() {
        return lastVehicleData;
    }

    public String getModel() {
        return model;
    }

    public String getOtaExtId() {
        return otaExtId;
    }

    public Long getOtaId() {
        return otaId;
    }

    public String getPlate() {
        return plate;
    }

    public String getVin() {
        return vin;
    }

    /**
     * The accessor pair is isEnabled()/setEnabled, so bean tools see this property as enabled
     * rather than isEnabled.
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setLastVehicleData(OtaLastVehicleData lastVehicleData) {
        this.lastVehicleData = lastVehicleData;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOtaExtId(String otaExtId) {
        this.otaExtId = otaExtId;
    }

    public void setOtaId(Long otaId) {
        this.otaId = otaId;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
