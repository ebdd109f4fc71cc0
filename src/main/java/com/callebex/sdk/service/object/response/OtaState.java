/*
 * Numbers the result states an operation can end in, running 0 to 15 in declaration order, with
 * UNKNOWN at 99.
 */
package com.callebex.sdk.service.object.response;

public enum OtaState {
    OK(0),
    INVALID(1),
    REVOKED(2),
    COMPLETED(3),
    NOT_COMPLETED(4),
    UNAVAILABLE(5),
    INCORRECT_MILEAGE(6),
    TOO_EARLY(7),
    TOO_LATE(8),
    INVALIDATED_TOKEN(9),
    BAD_VIN(10),
    NO_TIME_SET(11),
    OUT_OF_RANGE(12),
    GRACE_PERIOD(13),
    INTERNAL_ERROR(14),
    TOKENS_NOT_MATCHING(15),
    UNKNOWN(99);

    public Integer value;

    /**
     * Each int is boxed once, when the constant is created.
     */
    private OtaState(int value) {
        this.value = Integer.valueOf(value);
    }

    public final Integer getValue() {
        return this.value;
    }

}
