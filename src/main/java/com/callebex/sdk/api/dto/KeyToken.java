/*
 * Carries one virtual key token from JSON: tokenPart1, tokenPart2, t2, a random value, a Bluetooth
 * name and MAC address, and an index, each returned unchanged by a plain getter.
 */
package com.callebex.sdk.api.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KeyToken {
    @Expose
    @SerializedName("t2")
    public String t2;

    @Expose
    @SerializedName("bluetoothName")
    public String bluetoothName;

    @Expose
    @SerializedName("tokenPart1")
    public String tokenPart1;

    @Expose
    @SerializedName("random")
    public String random;

    @Expose
    @SerializedName("bluetoothMacAddress")
    public String bluetoothMacAddress;

    @Expose
    @SerializedName("tokenPart2")
    public String tokenPart2;

    /**
     * Boxed Integer, so getIndex returns null rather than 0 when "index" is missing, and unboxing
     * that result directly would throw.
     */
    @Expose
    @SerializedName("index")
    public Integer index;

    public final String getT2() {
        return t2;
    }

    public final String getBluetoothName() {
        return bluetoothName;
    }

    public final String getTokenPart1() {
        return tokenPart1;
    }

    public final String getRandom() {
        return random;
    }

    public final String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }

    public final String getTokenPart2() {
        return tokenPart2;
    }

    public final Integer getIndex() {
        return index;
    }
}
