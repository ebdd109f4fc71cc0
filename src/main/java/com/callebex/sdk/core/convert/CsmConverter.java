/*
 * Translates decoded vehicle events and syntheses into the SDK's public result types through
 * static methods, with no state shared between calls. toOtaOperation and toOtaState each read an
 * EventByte's standard field first and fall back to its extended field, throwing when both are
 * null. toOtaEvent and resolveDoorsState are built on those two converters. toBleError maps an
 * OtaState on to a BLE error code, so an event can flow EventByte to OtaState to BleError.
 * toVehicleSynthesis separately packs a synthesis and a GPS fix into a storage record.
 */
package com.callebex.sdk.core.convert;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.GpsPosition;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

/**
 * Response converted to OtaState and other public classes
 *
 */
public final class CsmConverter {

    /**
     * Takes the door state from the event when it reports a successful lock or unlock, and
     * otherwise from the synthesis lock flag. For example, a LOCK event with status OK gives
     * LOCKED whatever the synthesis says. An ENGINE_STARTED event with status OK, or a LOCK event
     * with status REVOKED_KEY, falls through to the synthesis flag. With no event, the synthesis
     * alone decides, and with neither input the result is UNKNOWN.
     */
    public static DoorsState resolveDoorsState(Synthesis synthesis, EventByte eventByte) {
        if (eventByte == null && synthesis != null) {
            return synthesis.isDoorsLocked() ? DoorsState.LOCKED : DoorsState.ALL_UNLOCKED;
        } else if (eventByte == null) {
            return DoorsState.UNKNOWN;
        }
        // Both conversions used here throw IllegalArgumentException when the event has neither its
        // standard nor its extended field set, so a malformed event stops here instead of yielding
        // a door state.
        OtaOperation otaOperation = CsmConverter.toOtaOperation(eventByte);

        if ((CsmConverter.toOtaState(eventByte) == OtaState.OK)) {
            // Only the two door operations have cases, so any other operation leaves the switch
            // without returning and reaches the synthesis fallback.
            switch (otaOperation) {
                case LOCK_DOORS:
                    return DoorsState.LOCKED;
                case UNLOCK_DOORS:
                    return DoorsState.ALL_UNLOCKED;
            }
        }

        return synthesis.isDoorsLocked() ? DoorsState.LOCKED : DoorsState.ALL_UNLOCKED;
    }

    /**
     * A null event gives null. Otherwise the operation and state come from the two converters
     * below, which throw for an event missing both variants of either field.
     */
    public static OtaEvent toOtaEvent(EventByte eventByte) {
        OtaEvent otaEvent = new OtaEvent();
        if (eventByte == null) {
            return null;
        }
        otaEvent.setOtaOperation(CsmConverter.toOtaOperation(eventByte));
        otaEvent.setOtaState(CsmConverter.toOtaState(eventByte));
        return otaEvent;

    }

    /**
     * The standard operation field wins whenever it is set, and the extended field is read only
     * when the standard one is null. Only the extended field can produce the six UNNAMED_ACTION
     * values, and any unmatched value in either field maps to UNKNOWN.
     */
    public static OtaOperation toOtaOperation(EventByte eventByte) {
        if (eventByte.getOperation() != null) {
            switch (eventByte.getOperation()) {
                case LOCK:
                    return OtaOperation.LOCK_DOORS;
                case UNLOCK:
                    return OtaOperation.UNLOCK_DOORS;
                case ENGINE_READY:
                    return OtaOperation.ENABLE_ENGINE;
                case ENGINE_STARTED:
                    return OtaOperation.ENGINE_START;
                case ENGINE_STOPED:
                    return OtaOperation.ENGINE_STOP;
                default:
                    return OtaOperation.UNKNOWN;
            }
        } else if (eventByte.getOperationExtended() != null) {
            switch (eventByte.getOperationExtended()) {
                case LOCK:
                    return OtaOperation.LOCK_DOORS;
                case UNLOCK:
                    return OtaOperation.UNLOCK_DOORS;
                case ENGINE_READY:
                    return OtaOperation.ENABLE_ENGINE;
                case ENGINE_STARTED:
                    return OtaOperation.ENGINE_START;
                case ENGINE_STOPED:
                    return OtaOperation.ENGINE_STOP;
                case UNNAMED_ACTION_ONE:
                    return OtaOperation.UNNAMED_ACTION_ONE;
                case UNNAMED_ACTION_TWO:
                    return OtaOperation.UNNAMED_ACTION_TWO;
                case UNNAMED_ACTION_THREE:
                    return OtaOperation.UNNAMED_ACTION_THREE;
                case UNNAMED_ACTION_FOUR:
                    return OtaOperation.UNNAMED_ACTION_FOUR;
                case UNNAMED_ACTION_FIVE:
                    return OtaOperation.UNNAMED_ACTION_FIVE;
                case UNNAMED_ACTION_SIX:
                    return OtaOperation.UNNAMED_ACTION_SIX;
                default:
                    return OtaOperation.UNKNOWN;
            }
        }

        // Reached only when both operation fields are null.
        throw new IllegalArgumentException("EventByte not correctly formatted");
    }

    /**
     * This always returns a new object, even when both inputs are null. Raw synthesis is copied
     * only when a synthesis is given. The vehicle's GPS is copied only when a capture date exists,
     * and then longitude and latitude are unboxed and must be non-null.
     */
    public static VehicleSynthesis toVehicleSynthesis(Synthesis synthesis, GpsPosition gpsPosition) {
        VehicleSynthesis vehicleSynthesis = new VehicleSynthesis();
        if (synthesis != null) {
            vehicleSynthesis.setRawSynthesis(synthesis.getRawSynthesis());
        }
        // The capture date gates the whole block, so a position that has coordinates but no date
        // leaves all three GPS fields untouched on the new record.
        if ((gpsPosition != null) && (gpsPosition.getCaptureDate() != null)) {
            vehicleSynthesis.setGpsCaptureDate(gpsPosition.getCaptureDate().toDate());
            vehicleSynthesis.setGpsLongitude(gpsPosition.getLongitude().floatValue());
            vehicleSynthesis.setGpsLatitude(gpsPosition.getLatitude().floatValue());
        }
        return vehicleSynthesis;
    }

    /**
     * Uses the same precedence as toOtaOperation: the standard status is used when it is set, and
     * the extended status only otherwise. The extended set is finer grained. NO_KEY and
     * INVALID_KEY both become INVALID, NO_STATUS becomes UNKNOWN, and BAD_COUNTER becomes
     * INVALIDATED_TOKEN. Values with no case are logged at debug level and reported as UNKNOWN
     * instead of throwing.
     */
    public static OtaState toOtaState(EventByte eventByte) {
        if (eventByte.getStatus() != null) {
            switch (eventByte.getStatus()) {
                case OK:
                    return OtaState.OK;
                case INVALID_KEY:
                    return OtaState.INVALID;
                case REVOKED_KEY:
                    return OtaState.REVOKED;
                case NOT_AVAILABLE:
                    return OtaState.UNAVAILABLE;
                case OPERATION_DONE:
                    return OtaState.COMPLETED;
                case DEVICE_OUT_OFF_RANGE:
                    return OtaState.OUT_OF_RANGE;
                default:
                    OtaLogger.log(Log.DEBUG, "CsmConverter", "EventByte not handled : " + eventByte.toString());
                    return OtaState.UNKNOWN;
            }
        } else {
            if (eventByte.getStatusExtended() != null) {
                switch (eventByte.getStatusExtended()) {
                    case OK:
                        return OtaState.OK;
                    case NO_STATUS:
                        return OtaState.UNKNOWN;
                    case NO_KEY:
                        return OtaState.INVALID;
                    case INVALID_KEY:
                        return OtaState.INVALID;
                    case REVOKED:
                        return OtaState.REVOKED;
                    case NOT_AVAILABLE:
                        return OtaState.UNAVAILABLE;
                    case OPERATION_DONE:
                        return OtaState.COMPLETED;
                    case OUT_OF_RANGE:
                        return OtaState.OUT_OF_RANGE;
                    case TOO_EARLY:
                        return OtaState.TOO_EARLY;
                    case TOO_LATE:
                        return OtaState.TOO_LATE;
                    case BAD_COUNTER:
                        return OtaState.INVALIDATED_TOKEN;
                    case INCORRECT_MILEAGE:
                        return OtaState.INCORRECT_MILEAGE;
                    case NO_TIME_SET:
                        return OtaState.NO_TIME_SET;
                    case BAD_VIN:
                        return OtaState.BAD_VIN;
                    case GRACE_PERIOD:
                        return OtaState.GRACE_PERIOD;
                    case INTERNAL_ERROR:
                        return OtaState.INTERNAL_ERROR;
                    case TOKENS_NOT_MATCHING:
                        return OtaState.TOKENS_NOT_MATCHING;

                    default:
                        OtaLogger.log(Log.DEBUG, "CsmConverter", "EventByte not handled : " + eventByte.toString());
                        return OtaState.UNKNOWN;
                }
            }
        }

        // Reached only when both status fields are null.
        throw new IllegalArgumentException("EventByte not correctly formatted");
    }

    /**
     * The success states OK and COMPLETED both map to BleError.UNKNOWN because they carry no
     * error. NOT_COMPLETED, which toOtaState never returns, maps to a timeout. Any state without a
     * case is logged and also becomes UNKNOWN.
     */
    public static BleError toBleError(OtaState otaState) {
        switch (otaState) {
            case OK:
                return BleError.UNKNOWN;
            case INVALID:
                return BleError.KEY_INVALID;
            case COMPLETED:
                return BleError.UNKNOWN;
            case NOT_COMPLETED:
                return BleError.TIME_OUT_ACTION;
            case UNAVAILABLE:
                return BleError.UNAVAILABLE_FEATURE;
            case REVOKED:
                return BleError.KEY_DEPRECATED;
            case INVALIDATED_TOKEN:
                return BleError.KEY_INVALIDATED;
            case OUT_OF_RANGE:
                return BleError.OUT_OF_RANGE;
            case TOO_EARLY:
                return BleError.KEY_TOO_EARLY;
            case TOO_LATE:
                return BleError.KEY_TOO_LATE;
            case INCORRECT_MILEAGE:
                return BleError.KEY_INCORRECT_MILEAGE;
            case NO_TIME_SET:
                return BleError.NO_TIME_SET;
            case GRACE_PERIOD:
                return BleError.GRACE_PERIOD;
            case BAD_VIN:
                return BleError.BAD_VIN;
            case INTERNAL_ERROR:
                return BleError.INTERNAL_ERROR;
            case TOKENS_NOT_MATCHING:
                return BleError.TOKENS_NOT_MATCHING;
            case UNKNOWN:
                return BleError.UNKNOWN;
            default:
                OtaLogger.log(Log.DEBUG, "CsmConverter", "getBleError not handled : " + otaState.toString());
                return BleError.UNKNOWN;
        }
    }

}
