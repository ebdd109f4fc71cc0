/*
 * Maps synchronization states to integer codes and back, falling back to NEW for unlisted codes.
 */
package com.callebex.sdk.service.object;

public enum SyncState {
    NEW(0),
    SYNCHRONIZED(1),
    SYNC_IN_PROGRESS(2);

    public int value;

    private SyncState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Searches values() in order. An unmatched code such as 7 returns NEW instead of throwing,
     * unlike the generated valueOf(String).
     */
    public static SyncState valueOf(int value) {
        for (SyncState syncState : SyncState.values()) {
            if (syncState.value == value) {
                return syncState;
            }
        }
        return NEW;
    }

}
