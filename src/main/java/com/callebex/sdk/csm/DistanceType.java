package com.callebex.sdk.csm;

/**
 * Enumeration used to disambiguate between distance since clearance and
 * odometer.
 *
 */
public enum DistanceType {

    DISTANCE_SINCE_CLEARANCE(0x00),
    ODOMETER(0x01),
    UNKNOWN(0xFF);

    public int value;

    private DistanceType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Returns the instance of this type corresponding to the specified raw
     * value.
     *
     * @param param Byte value used to retrieve the instance of this enumeration
     * @return Matching instance with the value. If no instance matched the
     * value, returns {@link #UNKNOWN}
     */
    public static DistanceType valueOf(int param) {
        // This overloads the built-in valueOf(String). Raw 0xFF and any unmatched value both yield
        // UNKNOWN, so the two cannot be told apart.
        for (DistanceType item : DistanceType.values()) {
            if (param == item.getValue()) {
                return item;
            }
        }
        return UNKNOWN;
    }

}
