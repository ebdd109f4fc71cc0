/*
 * Carries the parameters of one key operation in a flat object; each nested builder fills only the
 * fields its operation uses and leaves the rest null. A caller chains a builder's setters and then
 * calls create(). create() passes the collected values, along with that builder's own isValid()
 * result, to the private constructor. The validity check therefore runs once, at build time, and
 * is stored. Because the constructor is private, the builders are the only way to get an instance.
 */
package com.callebex.sdk.service.object.request;

import org.joda.time.DateTime;

public class OtaKeyRequest {
    // FIELDS
    public String vehicleExtId, extId, security;
    public Long vehicleId, otaId;
    public DateTime endDate, beginDate;
    public Integer tokenNbr;
    public Boolean enableNow, singleShotSecurity;
    /**
     * Snapshot of the builder's isValid() taken at create() time. Changing a field afterwards does
     * not update it.
     */
    public boolean isValid;

    /**
     * Parameter order differs from field order: endDate comes first and startDate lands in
     * beginDate. Builders must pass arguments in exactly this positional order.
     */
    private OtaKeyRequest(DateTime endDate, String vehicleExtId, DateTime startDate, Long otaId, String extId,
                          Boolean enableNow, String security, Long vehicleId, Integer tokenNbr, boolean isValid,
                          Boolean singleShotSecurity) {
        this.endDate = endDate;
        this.vehicleExtId = vehicleExtId;
        this.beginDate = startDate;
        this.extId = extId;
        this.otaId = otaId;
        this.enableNow = enableNow;
        this.security = security;
        this.vehicleId = vehicleId;
        this.isValid = isValid;
        this.tokenNbr = tokenNbr;
        this.singleShotSecurity = singleShotSecurity;
    }

    // GETTER
    public DateTime getBeginDate() {
        return beginDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public String getExtId() {
        return extId;
    }

    public Long getOtaId() {
        return otaId;
    }

    public String getSecurity() {
        return security;
    }

    public Integer getTokenNbr() {
        return tokenNbr;
    }

    public String getVehicleExtId() {
        return vehicleExtId;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public Boolean isEnableNow() {
        return enableNow;
    }

    public Boolean isSingleShotSecurity() {
        return singleShotSecurity;
    }

    public boolean isValid() {
        return isValid;
    }

    // Builder
    public static class GenerateVirtualKeys implements RequestValidator {
        public Long _otaId;
        public String _extId;
        public Integer _tokenNbr;

        /**
         * tokenNbr is a primitive int, so _tokenNbr is non-null after construction. isValid then
         * needs it above zero: 3 passes, 0 fails.
         */
        public GenerateVirtualKeys(Long otaId, int tokenNbr) {
            _otaId = otaId;
            _tokenNbr = tokenNbr;
        }

        public OtaKeyRequest create() {
            // Only otaId, extId and tokenNbr are passed; all other request fields stay null.
            return new OtaKeyRequest(null, null, null, _otaId, _extId, null, null, null, _tokenNbr, isValid(), null);
        }

        @Override
        public boolean isValid() {
            return (_otaId != null && _tokenNbr > 0);
        }

        public GenerateVirtualKeys setExtId(String extId) {
            _extId = extId;
            return this;
        }
    }

    /**
     * Enable request. Only otaId is required; security and token number stay null unless their
     * setters are called.
     */
    public static class EnableKeyBuilder implements RequestValidator {
        public Long _otaId;
        public Integer _tokenNbr;
        public String _security;

        public EnableKeyBuilder(Long otaId) {
            _otaId = otaId;
        }

        public OtaKeyRequest create() {
            return new OtaKeyRequest(null, null, null, _otaId, null, null, _security, null, _tokenNbr, isValid(), null);
        }

        @Override
        public boolean isValid() {
            return (_otaId != null);
        }

        public EnableKeyBuilder setSecurity(String security) {
            _security = security;
            return this;
        }

        public EnableKeyBuilder setTokenNumber(Integer tokenNbr) {
            _tokenNbr = tokenNbr;
            return this;
        }
    }

    /**
     * End request. It carries only otaId; every other field of the built request is null.
     */
    public static class EndKeyBuilder implements RequestValidator {
        public Long _otaId;

        public EndKeyBuilder(Long otaId) {
            _otaId = otaId;
        }

        public OtaKeyRequest create() {
            return new OtaKeyRequest(null, null, null, _otaId, null, null, null, null, null, isValid(), null);
        }

        @Override
        public boolean isValid() {
            return (_otaId != null);
        }
    }

    /**
     * Create request. It needs an end date plus at least one vehicle identifier, either the
     * internal id or the external id.
     */
    public static class CreateKeyBuilder implements RequestValidator {
        public String _vehicleExtId, _extId, _security;
        public Long _vehicleId;
        public DateTime _beginDate, _endDate;
        public Integer _tokenNbr;
        public Boolean _enableNow, _singleShotToken;

        public CreateKeyBuilder(DateTime endDate) {
            _endDate = endDate;
        }

        public OtaKeyRequest create() {
            // otaId stays null here, and _singleShotToken feeds the singleShotSecurity field.
            return new OtaKeyRequest(_endDate, _vehicleExtId, _beginDate, null, _extId, _enableNow, _security, _vehicleId, _tokenNbr, isValid(), _singleShotToken);
        }

        @Override
        public boolean isValid() {
            // With endDate set and only vehicleExtId given, the request is valid. With both
            // vehicle ids null, it is invalid whatever the dates; beginDate is never required.
            return ((_vehicleExtId != null || _vehicleId != null) && _endDate != null);
        }

        public CreateKeyBuilder setBeginDate(DateTime dateTime) {
            _beginDate = dateTime;
            return this;
        }

        /**
         * Takes a primitive boolean, so once this is called _enableNow is non-null. If it is never
         * called, _enableNow stays null.
         */
        public CreateKeyBuilder setEnableNow(boolean enable) {
            _enableNow = enable;
            return this;
        }

        public CreateKeyBuilder setExtId(String extId) {
            _extId = extId;
            return this;
        }

        public CreateKeyBuilder setSecurity(String security) {
            _security = security;
            return this;
        }

        /**
         * Setting a token count also sets the single-shot flag. No other setter writes that flag,
         * so a create request without a token number leaves singleShotSecurity null.
         */
        public CreateKeyBuilder setTokenNumber(Integer number) {
            _tokenNbr = number;
            _singleShotToken = true;
            return this;
        }

        public CreateKeyBuilder setVehicleExtId(String vehicleExtId) {
            _vehicleExtId = vehicleExtId;
            return this;
        }

        public CreateKeyBuilder setVehicleId(Long vehicleId) {
            _vehicleId = vehicleId;
            return this;
        }
    }

    /**
     * Update request. The key id and both dates come through the constructor; enableNow, security
     * and token number are optional.
     */
    public static class UpdateKeyBuilder implements RequestValidator {
        public Long _otaId;
        public DateTime _beginDate, _endDate;
        public Integer _tokenNbr;
        public Boolean _enableNow;
        public String _security;

        public UpdateKeyBuilder(Long otaId, DateTime startDate, DateTime endDate) {
            _otaId = otaId;
            _beginDate = startDate;
            _endDate = endDate;
        }

        public OtaKeyRequest create() {
            return new OtaKeyRequest(_endDate, null, _beginDate, _otaId, null, _enableNow, _security, null, _tokenNbr, isValid(), null);
        }

        @Override
        public boolean isValid() {
            // All three constructor arguments must be non-null. A null startDate, for example,
            // yields a request whose isValid is false rather than an exception.
            return (_otaId != null && _endDate != null && _beginDate != null);
        }

        public UpdateKeyBuilder setEnableNow(Boolean enableNow) {
            _enableNow = enableNow;
            return this;
        }

        public UpdateKeyBuilder setSecurity(String security) {
            _security = security;
            return this;
        }

        public UpdateKeyBuilder setTokenNumber(Integer number) {
            _tokenNbr = number;
            return this;
        }
    }

    /**
     * Lookup request by otaId, extId or both. There are no constructor arguments, so both start
     * null.
     */
    public static class GetKeyBuilder implements RequestValidator {
        public Long _otaId;
        public String _extId;

        public OtaKeyRequest create() {
            return new OtaKeyRequest(null, null, null, _otaId, _extId, null, null, null, null, isValid(), null);
        }

        @Override
        public boolean isValid() {
            // True when at least one identifier is set, so a fresh builder with neither setter
            // called is invalid.
            return !(_extId == null && _otaId == null);
        }

        public GetKeyBuilder setExtId(String extId) {
            _extId = extId;
            return this;
        }

        public GetKeyBuilder setOtaId(Long otaId) {
            _otaId = otaId;
            return this;
        }
    }
}
