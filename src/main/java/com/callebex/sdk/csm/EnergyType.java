package com.callebex.sdk.csm;

/**
 * Representation of the different energy types.
 *
 */
public enum EnergyType {

    FUEL(0x00),
    ELECTRIC(0x01),
    /**
     * UNKNOWN owns raw 0x02, so a reported 2 decodes to UNKNOWN just like an unmatched value such
     * as 0x05.
     */
    UNKNOWN(0x02);

    public int value;

    private EnergyType(int value) {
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
     *         value, returns {@link #UNKNOWN}
     */
    public static EnergyType valueOf(int param) {
        for (EnergyType item : EnergyType.values()) {
            if (param == item.getValue()) {
                return item;
            }
        }

        return UNKNOWN;
    }
}
