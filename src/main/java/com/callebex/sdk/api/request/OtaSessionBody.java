/*
 * Session request body whose twelve fields Gson writes under their annotated JSON names. The
 * constructor copies only apiKey, deviceToken and secretKey from the request, and locale and
 * pushDeviceId come from their setters. The other seven fields are never assigned here, so they
 * stay null unless a caller sets the public fields directly.
 */
package com.callebex.sdk.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.service.object.request.OtaSessionRequest;

/**
 * Session request body built from an {@link OtaSessionRequest}
 */
public class OtaSessionBody {

    @Expose
    @SerializedName("userId")
    public Long userId;

    @Expose
    @SerializedName("userExtId")
    public String userExtId;

    @Expose
    @SerializedName("appId")
    public String appId;

    @Expose
    @SerializedName("apiKey")
    public String apiKey;

    @Expose
    @SerializedName("locale")
    public String locale;

    @Expose
    @SerializedName("deviceToken")
    public String deviceToken;

    @Expose
    @SerializedName("deviceUuid")
    public String deviceUuid;

    @Expose
    @SerializedName("deviceRsaPublicKey")
    public String deviceRsaPublicKey;

    @Expose
    @SerializedName("tokenApi")
    public String tokenApi;

    @Expose
    @SerializedName("secretKey")
    public String secretKey;

    @Expose
    @SerializedName("secretResponse")
    public String secretResponse;

    @Expose
    @SerializedName("pushDeviceId")
    public String pushDeviceId;

    public OtaSessionBody(OtaSessionRequest request) {
        // With a null request nothing is copied, so the body holds only what the setters add
        // afterwards.
        if(request == null) return;

        this.apiKey = request.getApiKey();
        this.deviceToken = request.getDeviceToken();
        this.secretKey = request.getSecretKey();
    }


    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final void setPushDeviceId(String pushDeviceId) {
        this.pushDeviceId = pushDeviceId;
    }
}
