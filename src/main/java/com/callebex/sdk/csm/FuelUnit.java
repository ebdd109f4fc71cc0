package com.callebex.sdk.csm;

/**
 * Representation of the different units for Fuel Available
 *
 */
public enum FuelUnit {

    PERCENTAGE(0x00, "%"),
    LITER(0x01, "L"),
    GALON(0x02, "gal"),
    /**
     * UNKNOWN sits at 0xFF, outside the 3-bit range Synthesis decodes. Raw 3 to 7 from there also
     * map to UNKNOWN and display "n/a".
     */
    UNKNOWN(0xFF, "n/a");

    public int value;
    public String displayUnit;

    private FuelUnit(int value, String displayUnit) {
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
    public static FuelUnit valueOf(int param) {
        for (FuelUnit item : FuelUnit.values()) {
            if (param == item.getValue()) {
                return item;
            }
        }

        return UNKNOWN;
    }
}
