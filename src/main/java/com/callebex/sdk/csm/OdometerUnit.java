package com.callebex.sdk.csm;

/**
 * Representation of the different units for Distances
 *
 */
public enum OdometerUnit {

    KM(0x00, "km"),
    MILES(0x01, "mi"),
    /**
     * Synthesis decodes a 2-bit unit, so raw 2 and 3 become UNKNOWN with display "n/a", the same
     * as 0xFF.
     */
    UNKNOWN(0xFF, "n/a");

    public int value;
    public String displayUnit;

    private OdometerUnit(int value, String displayUnit) {
        this.value = value;
        this.displayUnit = displayUnit;
    }

    public final String getDisplayUnit() {
        return displayUnit;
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
     *         value, returns {@link #UNKNOWN}
     */
    public static OdometerUnit valueOf(int param) {
        for (OdometerUnit item : OdometerUnit.values()) {
            if (item.getValue() == param) {
                return item;
            }
        }

        return UNKNOWN;
    }

}
