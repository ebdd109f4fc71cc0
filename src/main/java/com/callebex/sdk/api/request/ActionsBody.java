/*
 * Request body that Gson writes as a JSON object holding one "actions" array of ApiCallLog
 * entries, filled through setActions.
 */
package com.callebex.sdk.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.dto.ApiCallLog;

import java.util.List;

public class ActionsBody {

    @Expose
    @SerializedName("actions")
    public List<ApiCallLog> actions;

    public final void setActions(List<ApiCallLog> actions) {
        this.actions = actions;
    }

}
