package com.callebex.sdk.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.dto.ExternalId;

/**
 * Each field reads the JSON key of the same name and stays null when that key is absent.
 */
public class KeyCredentialsResponse {

    /**
     * Application key provided by the server.
     */
    @Expose
    @SerializedName("applicationKey")
    public String applicationKey;
    /**
     * Secret application key provided by the server.
     */
    @Expose
    @SerializedName("secretApplicationKey")
    public String secretApplicationKey;
    @Expose
    @SerializedName("token")
    public String token;
    /**
     * Public key of the server RSA.
     */
    @Expose
    @SerializedName("serverRsaPublicKey")
    public String serverRsaPublicKey;
    /**
     * An ExternalId object rather than a plain string.
     */
    @Expose
    @SerializedName("accessDevice")
    public ExternalId accessDevice;
    @Expose
    @SerializedName("secretQuestion")
    public String secretQuestion;

    public final String getToken() {
        return token;
    }
}
