/*
 * Numbers each vehicle operation with an integer code, running 0 to 13 in declaration order, with
 * UNKNOWN at 99.
 */
package com.callebex.sdk.service.object.response;

public enum OtaOperation {
    LOCK_DOORS(0),
    UNLOCK_DOORS(1),
    ENABLE_ENGINE(2),
    DISABLE_ENGINE(3),
    ENGINE_START(4),
    ENGINE_STOP(5),
    GET_VEHICLE_INFORMATION(6),
    GET_VEHICLE_POSITION(7),
    UNNAMED_ACTION_ONE(8),
    UNNAMED_ACTION_TWO(9),
    UNNAMED_ACTION_THREE(10),
    UNNAMED_ACTION_FOUR(11),
    UNNAMED_ACTION_FIVE(12),
    UNNAMED_ACTION_SIX(13),
    UNKNOWN(99);

    /**
     * Public and non-final, so a constant's code can be reassigned at runtime.
     */
    public Integer value;

    private OtaOperation(int value) {
        this.value = Integer.valueOf(value);
    }

    public final Integer getValue() {
        return this.value;
    }
}
