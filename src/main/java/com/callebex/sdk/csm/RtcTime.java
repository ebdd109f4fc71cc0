package com.callebex.sdk.csm;

import com.callebex.sdk.core.convert.ByteUtils;

import java.util.Arrays;

/**
 * Representation of the Action:Rand combo
 *
 */
public class RtcTime {

    public static final int ACTION_POSITION = 0x00;
    public static final int ACTION_LENGTH = 0x01;

    public static final int RANDOM_POSITION = ACTION_POSITION + ACTION_LENGTH;
    public static final int RANDOM_LENGTH = 0x04;

    // TIME SET FLAG
    public static final int FLAG_TIMESET_POSITION = RANDOM_POSITION + RANDOM_LENGTH;
    public static final byte TIME_OK = (byte) 0x01;
    public static final byte TIME_KO = (byte) 0x00;

    public Action action = null;
    public String random = null;
    public String secureTime = null;
    public boolean isTimeSet = true;

    public RtcTime() {
    }

    public RtcTime(byte[] param) {
        // Layout: byte 0 is the action, bytes 1-4 the random as hex, and optional byte 5 the
        // time-set flag. On null or under 5 bytes every field keeps its default and isTimeSet
        // stays true.
        if (param != null && param.length >= 5) {
            this.action = Action.valueOf(param[ACTION_POSITION] & 0xFF);
            this.random = ByteUtils.toHex(Arrays.copyOfRange(param, RANDOM_POSITION, RANDOM_POSITION + RANDOM_LENGTH));

            if (param.length > 5) {
                // Only 0x01 counts as set; any other value, not just TIME_KO, gives false.
                this.isTimeSet = (param[FLAG_TIMESET_POSITION] == TIME_OK);
            }
        }
    }

    /**
     * Get the action type
     *
     * @return
     */
    public Action getAction() {
        return action;
    }

    /**
     * Get the hexadecimal representation of the random number
     *
     * @return
     */
    public String getRandom() {
        return random;
    }

    /**
     * Returns the response to send to the CSM from
     * {@link #setSecureTime(String)}.
     *
     * @return
     */
    public byte[] getSecureTimeResponse() {
        if (secureTime == null || action == null || action == Action.UNKNOWN) {
            // Fallback of 9 zero bytes, the same length as one action byte plus 8 bytes of secure
            // time.
            return new byte[9];
        }

        byte[] command = ByteUtils.fromHexString(secureTime);
        byte[] fullCommand = new byte[1 + command.length];

        // Byte 0 carries the action value and the decoded secureTime hex follows. For example,
        // "0011223344556677" with SET_CHALLENGE gives 9 bytes starting 0x03.
        System.arraycopy(new byte[] {(byte) action.getValue()}, 0, fullCommand, 0, 1);
        System.arraycopy(command, 0, fullCommand, 1, command.length);

        return fullCommand;
    }

    /**
     * Return whether the device reported its time as set
     *
     * @return
     */
    public boolean isTimeSet() {
        return isTimeSet;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setSecureTime(String secureTime) {
        this.secureTime = secureTime;
    }

    /**
     * Type of action.
     *
     */
    public enum Action {
        ASK_CHALLENGE(0x01),
        NEW_CHALLENGE(0x02),
        SET_CHALLENGE(0x03),
        UNKNOWN(0xFF);

        public int value;

        Action(int param) {
            this.value = param;
        }

        public final int getValue() {
            return value;
        }

        /**
         * Returns the instance of this type corresponding to the specified raw
         * value.
         *
         * @param param Byte value used to retrieve the instance of this
         * enumeration
         * @return Matching instance with the value. If no instance matched the
         * value, returns {@link #UNKNOWN}
         */
        public static Action valueOf(int param) {
            for (Action item : Action.values()) {
                if (item.value == param) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

}
