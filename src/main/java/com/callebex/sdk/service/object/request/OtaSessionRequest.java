/*
 * Holds session parameters, built through AccessDeviceBuilder. The builder sets only the device
 * token, an optional sender id and the validity flag. The other public fields, such as apiKey and
 * secretKey, keep their null defaults unless assigned directly.
 */
package com.callebex.sdk.service.object.request;

public class OtaSessionRequest {
    // FIELDS
    public String deviceToken;
    public String gcmSenderId;
    public String apiKey;
    public String secretKey;
    public String tokenApi;
    public Long userId;
    public String deviceUuid;
    public String userExtId;
    public String deviceRsaPublicKey;
    public String appId;
    public String locale;
    public String secretResponse;
    /**
     * Set once from the builder's isValid() at create time.
     */
    public boolean isValid;

    // GETTER
    public String getApiKey() {
        return apiKey;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public boolean isValid() {
        return isValid;
    }

    // Constructor
    private OtaSessionRequest(String deviceToken, String gcmSenderId, boolean isValid) {
        this.deviceToken = deviceToken;
        this.gcmSenderId = gcmSenderId;
        this.isValid = isValid;
    }

    // Builder
    public static class AccessDeviceBuilder implements RequestValidator {
        public String _deviceToken, _gcmSenderId;

        public AccessDeviceBuilder(String deviceToken) {
            _deviceToken = deviceToken;
        }

        public OtaSessionRequest create() {
            return new OtaSessionRequest(_deviceToken, _gcmSenderId, isValid());
        }

        @Override
        public boolean isValid() {
            // Valid when a device token is present; the sender id is optional. new
            // AccessDeviceBuilder(null).create() therefore yields isValid false.
            return (_deviceToken != null);
        }

        public AccessDeviceBuilder setGcmSenderId(String gcmSenderId) {
            _gcmSenderId = gcmSenderId;
            return this;
        }
    }
}
