package com.callebex.sdk.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.database.Key;

/**
 * Wrapper to recover the body data {@link DatabaseKeyResponse#key}
 */
public class DatabaseKeyResponse {

    /**
     * Parsed directly into the database Key entity, not the KeyAccess DTO.
     */
    @Expose
    @SerializedName("key")
    public Key key;

}
