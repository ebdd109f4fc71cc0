/*
 * Response wrapper that Gson fills from a JSON "keys" array of KeyAccess entries. setKeys lets
 * callers replace the list after parsing.
 */
package com.callebex.sdk.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.dto.KeyAccess;

import java.util.List;

/**
 * Wrapper to recover the body data {@link KeyListResponse#keys}
 */
public class KeyListResponse {


    @Expose
    @SerializedName("keys")
    public List<KeyAccess> keys;

    public final List<KeyAccess> getKeys() {
        return keys;
    }

    public final void setKeys(List<KeyAccess> keys) {
        this.keys = keys;
    }
}
