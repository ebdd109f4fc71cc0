/*
 * Request body that names an existing key by its "id" and carries its "syntheses" list. Both
 * fields start null and are filled only through the two setters.
 */
package com.callebex.sdk.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.dto.OperationEvent;

import java.util.List;

public class OtaKeyUpdateBody {

    @Expose
    @SerializedName("id")
    public Long otaKeyId;

    @Expose
    @SerializedName("syntheses")
    public List<OperationEvent> vehicleSynthesisList;

    public final void setOtaKeyId(Long otaKeyId) {
        this.otaKeyId = otaKeyId;
    }

    public final void setVehicleSynthesisList(List<OperationEvent> vehicleSynthesisList) {
        this.vehicleSynthesisList = vehicleSynthesisList;
    }
}
