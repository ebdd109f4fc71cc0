/*
 * Models a server reply envelope: authentication and device-disconnect flags, an integer error
 * code and a message, read through accessors.
 */
package com.callebex.sdk.api.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.service.api.enumerator.ApiCode;

public class ApiResponse {

    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("authenticated")
    public boolean authenticated;

    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("disconnectDevice")
    public boolean disconnectDevice;

    /**
     * If a reply has no "error" or "message" key, these keep 999 and the empty string.
     */
    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("error")
    public int errorCode = 999;

    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("message")
    public String message = "";

    /**
     * Converts through ApiCode.valueOf(int) on each call; for example, {"error":0} passes 0.
     */
    public final ApiCode getApiCode() {
        return ApiCode.valueOf(errorCode);
    }

    public final boolean isAuthenticated() {
        return authenticated;
    }

    public final boolean isDisconnectDevice() {
        return disconnectDevice;
    }

    public final String getMessage() {
        return message;
    }
}
