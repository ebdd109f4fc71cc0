/*
 * Default action callback. Each hook that receives a hasEvents flag passes it to the manager
 * through setWaitingForEvents, so the manager's waiting state follows the device even when the
 * result itself is dropped.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Default action callback: logs dropped events and finishes the operation.
 */
final class ActionCallback extends BleActionCallback {

    private BleManager manager;

    ActionCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAcknowledged(boolean hasEvents) {
        OtaLogger.log(Log.DEBUG, "BleManager", "Action::onActionReceived " + (hasEvents ? "has other event" : "") + " dropped event");
        // The flag is forwarded even though the event is dropped. For example, hasEvents false
        // sets the manager's waiting flag to false.
        BleManager.setWaitingForEvents(manager, hasEvents);
    }

    @Override
    public final void onSynthesisReady(VehicleSynthesis synthesis, boolean hasEvents) {
        OtaLogger.log(Log.DEBUG, "BleManager", "Action::onActionPerformed " + (hasEvents ? "has other event" : "") + " dropped event");
        BleManager.setWaitingForEvents(manager, hasEvents);
    }

    @Override
    public final void onCompletionState(boolean completed, boolean hasEvents) {
        OtaLogger.log(Log.DEBUG, "BleManager", "Action::onActionPerformed " + completed + (hasEvents ? " and has other event" : "") + " dropped event");
        BleManager.setWaitingForEvents(manager, hasEvents);
    }

    @Override
    public final void onEventReceived(EventValue event) {
        // No hasEvents flag comes with this hook, so the manager's waiting state is left as it
        // was.
        OtaLogger.log(Log.DEBUG, "BleManager", "Action::onOtherOperation dropped event");
    }

    @Override
    public final void onActionFailed(BleError error, boolean hasEvents) {
        OtaLogger.log(Log.DEBUG, "BleManager", "Action::onActionError " + error + (hasEvents ? " and has other event" : "") + " dropped event");
        BleManager.setWaitingForEvents(manager, hasEvents);
    }

}
