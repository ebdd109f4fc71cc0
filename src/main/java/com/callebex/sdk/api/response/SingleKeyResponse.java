package com.callebex.sdk.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.dto.KeyAccess;

/**
 * Wrapper to recover the body data {@link SingleKeyResponse#key}
 */
public class SingleKeyResponse {

    /**
     * The JSON "key" object. It is null when the body has no such key.
     */
    @Expose
    @SerializedName("key")
    public KeyAccess key;

    public final KeyAccess getKey() {
        return key;
    }
}
