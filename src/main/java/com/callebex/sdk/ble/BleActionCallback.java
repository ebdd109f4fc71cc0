/*
 * Tracks one vehicle action sent over BLE and turns the events, synthesis and timer expiries that
 * arrive for it into calls on the abstract callbacks. The action constructor maps the action to an
 * operation and arms timer 0. handleEvent filters incoming events against that operation, stores
 * the first matching one as currentEvent and the first completed one as completedEvent.
 * setSynthesis may arrive before or after that first event. Each callback gets a finished flag
 * from isCompleted, and timer expiries are posted to the main looper before reaching
 * onActionFailed or onCompletionState.
 */
package com.callebex.sdk.ble;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callebex.sdk.core.convert.CsmConverter;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

public abstract class BleActionCallback extends BleTimerManager {

    //--------------------------------------------------------------------------------------------//
    // Attributes
    //--------------------------------------------------------------------------------------------//

    private static final String LOG_TAG = "SdkBleActionCallback";
    /**
     * Vehicle state snapshot that may be set before or after the first event; applySynthesisState
     * writes the current event's action id, doors state, operation and state into it.
     */
    public VehicleSynthesis synthesis;
    /**
     * First handled event for this action; once it is non-null, later events only reach the
     * completion check in handleEvent.
     */
    public EventValue currentEvent;
    /**
     * Event whose state maps to COMPLETED; set at most once, and once set it makes isCompleted
     * return false for lock and unlock events.
     */
    public EventValue completedEvent;
    public final OtaOperation operation;
    /**
     * When true and an event exists, isCompleted returns true for as long as no synthesis has been
     * set.
     */
    public final boolean confirmRequired;

    //--------------------------------------------------------------------------------------------//
    // Constructors
    //--------------------------------------------------------------------------------------------//

    public BleActionCallback() {
        super(LOG_TAG);
        // This constructor arms no timer, and with operation UNKNOWN, only events the converter
        // maps to UNKNOWN pass the filter in handleEvent.
        operation = OtaOperation.UNKNOWN;
        confirmRequired = false;
    }

    public BleActionCallback(final boolean confirmRequired, final VehicleAction action) {
        super(LOG_TAG);

        this.confirmRequired = confirmRequired;

        int timeout;
        // Chooses the timeout and the operation that events are matched against. For example,
        // LOCK_DOORS gives 6000 ms, UNNAMED_ACTION_ONE gives 12000 ms, and
        // UNLOCK_DOORS_NO_AUTH_START is tracked as UNLOCK_DOORS.
        switch (action) {
            case LOCK_DOORS:
                timeout = 6000;
                operation = OtaOperation.LOCK_DOORS;
                break;
            case UNLOCK_DOORS:
            case UNLOCK_DOORS_NO_AUTH_START:
                timeout = 6000;
                operation = OtaOperation.UNLOCK_DOORS;
                break;
            case UNNAMED_ACTION_ONE:
                timeout = 12000;
                operation = OtaOperation.UNNAMED_ACTION_ONE;
                break;
            case UNNAMED_ACTION_TWO:
                timeout = 12000;
                operation = OtaOperation.UNNAMED_ACTION_TWO;
                break;
            case UNNAMED_ACTION_THREE:
                timeout = 12000;
                operation = OtaOperation.UNNAMED_ACTION_THREE;
                break;
            case UNNAMED_ACTION_FOUR:
                timeout = 12000;
                operation = OtaOperation.UNNAMED_ACTION_FOUR;
                break;
            case UNNAMED_ACTION_FIVE:
                timeout = 12000;
                operation = OtaOperation.UNNAMED_ACTION_FIVE;
                break;
            case UNNAMED_ACTION_SIX:
                timeout = 12000;
                operation = OtaOperation.UNNAMED_ACTION_SIX;
                break;
            case DISABLE_ENGINE:
                timeout = 6000;
                operation = OtaOperation.DISABLE_ENGINE;
                break;
            case ENABLE_ENGINE:
                timeout = 6000;
                operation = OtaOperation.ENABLE_ENGINE;
                break;
            default:
                timeout = 6000;
                operation = OtaOperation.UNKNOWN;
                break;
        }
        OtaLogger.log(Log.DEBUG, LOG_TAG, "callback listening for action: " + operation);

        // Timer 0 guards the action itself.
        startTimer(0, timeout);
    }

    //--------------------------------------------------------------------------------------------//
    // Callbacks
    //--------------------------------------------------------------------------------------------//

    public abstract void onSynthesisReady(final VehicleSynthesis synthesis,
                                          final boolean isActionFinished);

    public abstract void onEventReceived(final EventValue value);

    public abstract void onAcknowledged(final boolean isActionFinished);

    public abstract void onActionFailed(final BleError error,
                                        final boolean isActionFinished);

    public abstract void onCompletionState(final boolean isSuccess,
                                           final boolean isActionFinished);

    //--------------------------------------------------------------------------------------------//
    // Methods : public
    //--------------------------------------------------------------------------------------------//

    @Override
    public final void onTimeout(final int id) {
        // Timer expiries are handed to the main looper so the abstract callbacks run there. Id 0
        // is the action timeout armed in the constructor and id 1 is the 3000 ms door confirmation
        // timeout; both report a not-finished flag.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                switch (id) {
                    case 0:
                        OtaLogger.log(Log.ERROR, "Action", "Time out for action");
                        onActionFailed(BleError.TIME_OUT_ACTION, false);
                        break;
                    case 1:
                        OtaLogger.log(Log.ERROR, "Action", "Time out for confirmation");
                        onCompletionState(false, false);
                        break;
                    default:
                        OtaLogger.log(Log.ERROR, "Action", "onTimeOutReached ID#" + id);
                }
            }
        });
    }

    public final void setSynthesis(final VehicleSynthesis synthesis) {

        this.synthesis = synthesis;

        // Notifies only when an event is already stored; otherwise the synthesis is kept and
        // handleEvent applies it when the first event arrives.
        if (this.synthesis != null && currentEvent != null) {
            applySynthesisState();
            onSynthesisReady(this.synthesis, isCompleted());
        }
    }

    public final void handleError(final BleError error) {
        // Timers are stopped before reporting, so a pending action or confirmation timeout does
        // not produce a second report for the same action.
        stopAllTimers();
        onActionFailed(error, false);
    }

    public final void handleEvent(final EventValue value) {

        // Filter event we want to handle. If not, we send it as a notification.
        {
            final boolean handle;
            // A DISABLE_ENGINE callback also accepts ENABLE_ENGINE events. Every other
            // non-matching event goes to onEventReceived and is not processed further.
            if (operation == CsmConverter.toOtaOperation(value.getEventByte())) {
                handle = true;
            } else {
                if (operation == OtaOperation.DISABLE_ENGINE) {
                    handle = CsmConverter.toOtaOperation(value.getEventByte()) == OtaOperation.ENABLE_ENGINE;
                } else {
                    handle = false;
                }
            }

            if (!handle) {
                onEventReceived(value);
                return;
            }
        }

        // Stash
        {
            // An OPERATION_DONE event arriving first is stored as a copy with status OK and the
            // same action id, which stops timer 0 and acknowledges. Execution then skips the
            // first-event block and reaches the completion check with the original value, where it
            // is either recorded as completion or logged as a duplicate.
            if (currentEvent == null && value.getEventByte().getStatusExtended() == EventByte.StatusExtended.OPERATION_DONE) {
                stopTimer(0);
                this.currentEvent = new EventValue(
                        new EventByte(
                                value.getEventByte().getOperationExtended(),
                                EventByte.StatusExtended.OK
                        ),
                        value.getActionId()
                );

                if (this.synthesis != null) {
                    applySynthesisState();
                    onSynthesisReady(this.synthesis, isCompleted());
                }
                onAcknowledged(isCompleted());
            }
        }

        // Keep first event
        if (currentEvent == null) {
            stopTimer(0);
            // The first matching event stops the action timeout. The synthesis is refreshed before
            // the success check, so onSynthesisReady fires for failures too.
            currentEvent = value;
            if (synthesis != null && currentEvent != null) {
                applySynthesisState();
                onSynthesisReady(synthesis, isCompleted());
            }

            // Action acknowledge state
            final boolean success = CsmConverter.toOtaState(value.getEventByte()) == OtaState.OK
                    || (CsmConverter.toOtaOperation(value.getEventByte()) == OtaOperation.ENABLE_ENGINE
                    && CsmConverter.toOtaState(value.getEventByte()) == OtaState.REVOKED);

            // Process failure if we find one.
            if (!success) {
                // Success means state OK, or REVOKED on an ENABLE_ENGINE event. Anything else is
                // converted into a BleError from the stored event's state, and handling ends
                // without arming the confirmation timer.
                onActionFailed(CsmConverter.toBleError(CsmConverter.toOtaState(currentEvent.getEventByte())),
                        isCompleted());
                return;
            }

            onAcknowledged(isCompleted());

            // Only door actions wait for a confirmation, guarded by timer 1.
            if (operation == OtaOperation.UNLOCK_DOORS || operation == OtaOperation.LOCK_DOORS) {
                // Timer 1 waits 3000 ms for a COMPLETED event; if it expires first,
                // onCompletionState(false, false) is reported.
                startTimer(1, 3000);
            }
            return;
        }

        // Action completion state
        if (completedEvent == null
                && CsmConverter.toOtaState(value.getEventByte()) == OtaState.COMPLETED) {
            // Only the first COMPLETED event counts, and it cancels the door confirmation timer.
            stopTimer(1);
            this.completedEvent = value;
            onCompletionState(true, isCompleted());
            return;
        }

        // Any other event after the first, including a second COMPLETED one, is only logged.
        OtaLogger.log(Log.WARN, LOG_TAG, "duplicated EventByte: " + value.getEventByte().toString());
    }

    //--------------------------------------------------------------------------------------------//
    // Methods : private
    //--------------------------------------------------------------------------------------------//

    private void applySynthesisState() {
        if (currentEvent == null || synthesis == null) {
            return;
        }

        synthesis.setActionId(currentEvent.getActionId());

        Synthesis synthesisStub = null;
        // The parsed synthesis is read only when raw data exists; otherwise resolveDoorsState
        // receives null alongside the event byte.
        if (synthesis != null && synthesis.getRawSynthesis() != null) {
            synthesisStub = synthesis.getSynthesis();
        }
        synthesis.setDoorsState(CsmConverter.resolveDoorsState(synthesisStub, currentEvent.getEventByte()));
        synthesis.setOperationCode(CsmConverter.toOtaOperation(currentEvent.getEventByte()));
        synthesis.setOperationState(CsmConverter.toOtaState(currentEvent.getEventByte()));
    }

    /**
     * Supplies the finished flag passed to every callback. It returns true with no event yet, or
     * when confirmRequired is set and no synthesis exists. Example: a LOCK event with status OK or
     * GRACE_PERIOD and no completedEvent gives true, and once a COMPLETED event is stored it gives
     * false. Events for other operations or statuses give false when a synthesis is present or
     * confirmRequired is off.
     */
    private boolean isCompleted() {
        // No event received yet.
        if (currentEvent == null) {
            return true;
        }

        // Synthesis still missing while a confirmation is required.
        if (confirmRequired && synthesis == null) {
            return true;
        }

        // Lock or unlock in a valid state, with no completion event yet.
        if ((currentEvent.getEventByte().getStatusExtended() == EventByte.StatusExtended.OK
                || currentEvent.getEventByte().getStatusExtended() == EventByte.StatusExtended.GRACE_PERIOD)
                && (currentEvent.getEventByte().getOperationExtended() == EventByte.OperationExtended.LOCK
                || currentEvent.getEventByte().getOperationExtended() == EventByte.OperationExtended.UNLOCK)
                && completedEvent == null) {
            return true;
        }

        return false;
    }
}
