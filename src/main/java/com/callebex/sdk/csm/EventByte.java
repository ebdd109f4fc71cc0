package com.callebex.sdk.csm;

/**
 * Represent the classic event byte object.
 *
 */
public class EventByte {

    public static final int LENGTH_CLASSIC_EVENT_BYTE = 1;
    public static final int LENGTH_EXTENDED_EVENT_BYTE = 3;

    public Operation operation;
    public Status status;
    public OperationExtended operationExtended;
    public StatusExtended statusExtended;

    /**
     * Only the extended pair is set; the classic operation and status stay null.
     */
    public EventByte(OperationExtended operation, StatusExtended status) {
        this.statusExtended = status;
        this.operationExtended = operation;
    }

    public EventByte(byte[] rawByte) {
        // Arrays under 3 bytes use the classic one-byte layout from byte 0. Arrays of 3 or more
        // use the extended layout and ignore byte 0. An empty array throws
        // ArrayIndexOutOfBoundsException.
        if (rawByte.length < LENGTH_EXTENDED_EVENT_BYTE) {
            constructEventByte(rawByte);
        } else {
            constructEventByteExtended(rawByte);
        }
    }

    /**
     * Construct the Classic EventByte.
     *
     * @param rawByte
     */
    private void constructEventByte(byte[] rawByte) {
        // In a classic byte the high nibble is the operation and the low nibble the status, so
        // 0x24 gives UNLOCK and OK. Operation nibbles 14 and 15 fall back to NO_OPERATION, and
        // status nibbles 12 to 15 fall back to NO_STATUS.
        this.operation = Operation.valueOf((rawByte[0] & 0xF0) >> 4);
        this.status = Status.valueOf(rawByte[0] & 0x0F);
        // The extended fields are filled for classic input too, so toString and the extended
        // getters work for both layouts.
        this.operationExtended = convertOperation(operation);
        this.statusExtended = convertStatus(status);
    }

    /**
     * Construct the Extended EventByte.
     *
     * @param rawByte
     */
    private void constructEventByteExtended(byte[] rawByte) {
        // The extended path leaves operation and status null. Masking with 0xFF keeps bytes above
        // 0x7F positive, so 0x80 looks up 128 rather than -128 and gets the fallback value.
        this.operationExtended = OperationExtended.valueOf(rawByte[1] & 0xFF);
        this.statusExtended = StatusExtended.valueOf(rawByte[2] & 0xFF);
    }

    /**
     * Convert the classic {@link Operation} to an {@link OperationExtended}
     *
     * @param operation Operation to convert
     * @return The extended instance of the operation param.
     */
    private OperationExtended convertOperation(Operation operation) {
        // This maps by name, not by raw value: ENGINE_STARTED is 0b1000 here but 0x06 extended.
        // Any operation not listed, KEYLESS_AUTHENT and REPROG_MODE included, becomes
        // NO_OPERATION.
        switch (operation) {
            case NO_OPERATION:
                return OperationExtended.NO_OPERATION;

            case LOCK:
                return OperationExtended.LOCK;

            case UNLOCK:
                return OperationExtended.UNLOCK;

            case END:
                return OperationExtended.END;

            case ENGINE_READY:
                return OperationExtended.ENGINE_READY;

            case ENGINE_STOPED:
                return OperationExtended.ENGINE_STOPED;

            case ENGINE_STARTED:
                return OperationExtended.ENGINE_STARTED;

            default:
                return OperationExtended.NO_OPERATION;
        }
    }

    /**
     * Convert the classic {@link Status} to an {@link StatusExtended}
     *
     * @param status Status to convert
     * @return The extended instance of the status param.
     */
    private StatusExtended convertStatus(Status status) {
        // Unlisted classic statuses become NOT_AVAILABLE, not the NO_STATUS that the valueOf
        // fallback gives. REVOKED_KEY maps to REVOKED.
        switch (status) {
            case NO_STATUS:
                return StatusExtended.NO_STATUS;

            case NO_KEY:
                return StatusExtended.NO_KEY;

            case INVALID_KEY:
                return StatusExtended.INVALID_KEY;

            case REVOKED_KEY:
                return StatusExtended.REVOKED;

            case OK:
                return StatusExtended.OK;

            case NOT_AVAILABLE:
                return StatusExtended.NOT_AVAILABLE;

            case OPERATION_DONE:
                return StatusExtended.OPERATION_DONE;

            case DEVICE_OUT_OFF_RANGE:
                return StatusExtended.OUT_OF_RANGE;

            default:
                return StatusExtended.NOT_AVAILABLE;
        }
    }

    public Operation getOperation() {
        return this.operation;
    }

    public OperationExtended getOperationExtended() {
        return this.operationExtended;
    }

    public Status getStatus() {
        return this.status;
    }

    public StatusExtended getStatusExtended() {
        return this.statusExtended;
    }

    public void setOperation(Operation param) {
        this.operation = param;
    }

    public void setOperationExtended(OperationExtended param) {
        this.operationExtended = param;
    }

    public void setStatus(Status param) {
        this.status = param;
    }

    public void setStatusExtended(StatusExtended param) {
        this.statusExtended = param;
    }

    @Override
    public String toString() {
        // Prints only the extended pair, which every constructor sets.
        return operationExtended + " " + statusExtended;
    }

    /**
     * Represent the classic type of operation.
     *
     */
    public enum Operation {
        NO_OPERATION(0b0000),
        LOCK(0b0001),
        UNLOCK(0b0010),
        END(0b0011),
        ENGINE_READY(0b0100),
        ENGINE_STOPED(0b0101),
        CHARGING_TRAP_UNLOCKED(0b0110),
        CLIM_ACTIVATED(0b0111),
        ENGINE_STARTED(0b1000),
        CHARGING(0b1001),
        TRANSPORTATION(0b1010),
        OPEN_BARRIER(0b1011),
        KEYLESS_AUTHENT(0b1100),
        REPROG_MODE(0b1101);

        public int value;

        private Operation(int value) {
            this.value = value;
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
         * value, returns {@link #NO_OPERATION}
         */
        public static Operation valueOf(int param) {
            // Linear scan; the classic constructor passes a 4-bit nibble, 0 to 15.
            for (Operation item : Operation.values()) {
                if (param == item.getValue()) {
                    return item;
                }
            }

            return NO_OPERATION;
        }
    }

    /**
     * Represent the extended type of operation.
     *
     */
    public enum OperationExtended {
        NO_OPERATION(0x00),
        LOCK(0x01),
        UNLOCK(0x02),
        END(0x03),
        ENGINE_READY(0x04),
        ENGINE_STOPED(0x05),
        ENGINE_STARTED(0x06),
        KEYLESS_AUTHENT(0x07),
        REPROG_MODE(0x08),
        UNNAMED_ACTION_ONE(0x09),
        UNNAMED_ACTION_TWO(0x0A),
        UNNAMED_ACTION_THREE(0x0B),
        UNNAMED_ACTION_FOUR(0x0C),
        UNNAMED_ACTION_FIVE(0x0D),
        UNNAMED_ACTION_SIX(0x0E);

        public int value;

        private OperationExtended(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }

        /**
         * Returns the instance of this type corresponding to the specified raw
         * value.
         *
         * @param param Byte value used to retrieve the instance of this
         * enumeration
         * @return Matching instance with the value. If no instance matched the
         * value, returns {@link #NO_OPERATION}
         */
        public static OperationExtended valueOf(int param) {
            for (OperationExtended item : OperationExtended.values()) {
                if (item.getValue() == param) {
                    return item;
                }
            }
            return NO_OPERATION;
        }

    }

    /**
     * Represent the classic type of status.
     *
     */
    public enum Status {
        NO_STATUS(0b0000),
        NO_KEY(0b0001),
        INVALID_KEY(0b0010),
        REVOKED_KEY(0b0011),
        OK(0b0100),
        CHARGER_NOT_CONNECTED(0b0101),
        TEMPORARY_KEY_EXPIRED(0b0110),
        TEMPORARY_KEY_OK(0b0111),
        DEVICE_OUT_OFF_RANGE(0b1000),
        NOT_AVAILABLE(0b1001),
        OPERATION_DONE(0b1010),
        ACC_ON(0b1011);

        public int value;

        private Status(int value) {
            this.value = value;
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
         * value, returns {@link #NO_STATUS}
         */
        public static Status valueOf(int param) {
            for (Status item : Status.values()) {
                if (param == item.getValue()) {
                    return item;
                }
            }
            return NO_STATUS;
        }
    }

    /**
     * Represent the extended type of status.
     *
     */
    public enum StatusExtended {
        NO_STATUS(0x00),
        NO_KEY(0x01),
        INVALID_KEY(0x02),
        REVOKED(0x03),
        OK(0x04),
        OUT_OF_RANGE(0x05),
        NOT_AVAILABLE(0x06),
        OPERATION_DONE(0x07),
        INCORRECT_MILEAGE(0x08),
        TOO_EARLY(0x09),
        TOO_LATE(0x0A),
        BAD_COUNTER(0x0B),
        BAD_VIN(0x0C),
        NO_TIME_SET(0x0D),
        GRACE_PERIOD(0x0E),
        INTERNAL_ERROR(0x0F),
        TOKENS_NOT_MATCHING(0x10);

        public int value;

        private StatusExtended(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }

        /**
         * Returns the instance of this type corresponding to the specified raw
         * value.
         *
         * @param param Byte value used to retrieve the instance of this
         * enumeration
         * @return Matching instance with the value. If no instance matched the
         * value, returns {@link #NO_STATUS}
         */
        public static StatusExtended valueOf(int param) {
            for (StatusExtended item : StatusExtended.values()) {
                if (item.value == param) {
                    return item;
                }
            }
            return NO_STATUS;
        }

    }

}
