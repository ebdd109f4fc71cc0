/*
 * DataListener for the second synthesis part that logs its arrival and hands the raw bytes to the
 * SynthesisCollector that SessionRegistry returns for the owner, which appends them to the first
 * part.
 */
package com.callebex.sdk.ble;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.ble.gatt.DataListener;

public final class SynthesisReceiver implements DataListener {
    public ReceiverHost owner;

    public SynthesisReceiver(ReceiverHost receiverHost) {
        this.owner = receiverHost;
    }

    /* Synthesis 2 handed to the synthesis collector */
    @Override
    public final void onDataReceived(byte[] bytes) {
        OtaLogger.log(3, "BleManager", "Synthesis 2 received");
        SessionRegistry.getSynthesisCollector(this.owner.this$0).decodeSynthesis(bytes);
    }
}
