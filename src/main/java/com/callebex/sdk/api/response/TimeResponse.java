package com.callebex.sdk.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper to recover the body data {@link TimeResponse#time}
 */
public class TimeResponse {

    /**
     * Kept as the raw JSON string, with no date parsing done here.
     */
    @Expose
    @SerializedName("time")
    public String time;


    public final String getTime() {
        return time;
    }
}
