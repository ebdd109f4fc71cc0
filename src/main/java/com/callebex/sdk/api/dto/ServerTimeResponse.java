/*
 * Wraps the server's "serverTime" value, and a reply without that key leaves it at 0.
 */
package com.callebex.sdk.api.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerTimeResponse {

    @Expose
    @SerializedName("serverTime")
    public long serverTime = 0;

    public final long getServerTime() {
        return this.serverTime;
    }
}
