/*
 * Holds a decoded event as an EventByte plus an unsigned action id, split from the raw bytes when
 * more than three are given.
 */
package com.callebex.sdk.csm;

import java.util.Arrays;

/**
 * Classic event data structure.
 *
 */
public class EventValue {

    public static final int LENGTH_EVENT_VALUE = 4;

    /**
     * Four zero bytes take EventByte's extended path, decoding to NO_OPERATION and NO_STATUS.
     */
    public EventByte eventByte = new EventByte(new byte[]{0x00, 0x00, 0x00, 0x00});
    public Integer actionId = 0;

    public EventValue(EventByte param, Integer actionId) {
        this.actionId = actionId;
        this.eventByte = param;
    }

    public EventValue(byte[] param) {
        if (param.length > (EventByte.LENGTH_EXTENDED_EVENT_BYTE)) {
            // E.g. {0x00, 0x01, 0x04, 0xC8} gives LOCK, OK and action id 200; shorter arrays keep
            // action id 0.
            this.eventByte = new EventByte(Arrays.copyOfRange(param, 0, 3));
            this.actionId = (int) param[3] & 0xFF; // Convert the signed byte to unsigned.
        } else {
            this.eventByte = new EventByte(param);
            this.actionId = 0;
        }
    }

    public Integer getActionId() {
        return actionId;
    }

    public EventByte getEventByte() {
        return eventByte;
    }

    @Override
    public String toString() {
        return "[EventByte: " + eventByte.toString() + "] [ActionId: " + actionId + "]";
    }

}
