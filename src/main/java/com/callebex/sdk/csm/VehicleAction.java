/*
 * Maps vehicle actions to int codes; valueOf(int) maps a code back to a constant, with UNKNOWN as
 * the fallback.
 */
package com.callebex.sdk.csm;

public enum VehicleAction {
    RANDOM_T1(0),

    LOCK_DOORS(1),
    UNLOCK_DOORS(2),
    UNLOCK_DOORS_NO_AUTH_START(6),
    UNLOCK_DRIVER_DOOR(12),

    PASE_AUTHENT(5),

    ENABLE_ENGINE(3),
    DISABLE_ENGINE(4),

    GET_RANDOM(16),

    RSSI_PROXIMITY(48),

    UNNAMED_ACTION_ONE(9),
    UNNAMED_ACTION_TWO(10),
    UNNAMED_ACTION_THREE(11),
    UNNAMED_ACTION_FOUR(12),
    UNNAMED_ACTION_FIVE(13),
    UNNAMED_ACTION_SIX(14),

    UNKNOWN(255);


    public int value;

    VehicleAction(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Scans values() in declaration order and returns the first match, so code 12 yields
     * UNLOCK_DRIVER_DOOR, not UNNAMED_ACTION_FOUR; an unmatched code such as 7 yields UNKNOWN
     * rather than null.
     */
    public static VehicleAction valueOf(int value) {
        for (VehicleAction enumValue : VehicleAction.values()) {
            if (enumValue.getValue() == value) {
                return enumValue;
            }
        }

        return UNKNOWN;
    }
}
