/*
 * Maps door lock states to integer codes and back, falling back to UNKNOWN for unlisted codes.
 */
package com.callebex.sdk.service.object;

public enum DoorsState {
    UNKNOWN(0),
    LOCKED(1),
    ALL_UNLOCKED(3);

    public int value;

    private DoorsState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Searches values() in order. An unmatched code such as 5 returns UNKNOWN instead of throwing.
     */
    public static DoorsState valueOf(int value) {
        for (DoorsState doorsState : DoorsState.values()) {
            if (doorsState.value == value) {
                return doorsState;
            }
        }
        return UNKNOWN;
    }

}
