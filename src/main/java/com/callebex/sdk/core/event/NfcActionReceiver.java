/*
 * Turns NFC session data into vehicle synthesis records for a listener whenever a broadcast
 * arrives. On each receive it reads the event values and synthesis held by the NFC storage. For
 * each event it fills a VehicleSynthesis marked NEW and passes it, with the event, to the
 * listener. The key used to tag records with a key and vehicle is looked up once at construction
 * and can be replaced with setKey.
 */
package com.callebex.sdk.core.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callebex.sdk.core.convert.CsmConverter;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.nfc.NfcStorage;
import com.callebex.sdk.service.object.SyncState;

import java.util.List;

/**
 * The type Nfc action receiver.
 */
public final class NfcActionReceiver extends BroadcastReceiver {

    public final NfcStorage nfcSession;

    public final NfcActionListener listener;

    public Key key;

    /**
     * Instantiates a new Nfc action receiver.
     *
     * @param nfcSessionP the nfc session p
     * @param listener    the listener
     */
    public NfcActionReceiver(final NfcStorage nfcSessionP, final NfcActionListener listener) {
        super();
        nfcSession = nfcSessionP;
        this.listener = listener;
        final KeyHelper keyHelper = new KeyHelper();
        // The used key is read only here, so a later change needs setKey; a null result means
        // records carry no key or vehicle.
        key = KeyDao.findUsed();
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent's contents are not read; all data comes from the shared NFC storage.
        final List<EventValue> lastEventValues = nfcSession.getEventValues();
        final Synthesis synthesis = nfcSession.getSynthesis();
        final VehicleSynthesis vehicleSynthesis = new VehicleSynthesis();
        vehicleSynthesis.setRawSynthesis(synthesis.getRawSynthesis());
        // One synthesis instance is refilled for each event before the listener call; with no
        // events the listener is not called.
        for (final EventValue eventValue : lastEventValues) {
            vehicleSynthesis.setDoorsState(CsmConverter.resolveDoorsState(synthesis, eventValue.getEventByte()));
            vehicleSynthesis.setOperationCode(CsmConverter.toOtaOperation(eventValue.getEventByte()));
            vehicleSynthesis.setOperationState(CsmConverter.toOtaState(eventValue.getEventByte()));
            vehicleSynthesis.setSyncState(SyncState.NEW);
            vehicleSynthesis.setRawSynthesis(synthesis.getRawSynthesis());
            vehicleSynthesis.setActionId(eventValue.getActionId().intValue());
            if (key != null) {
                vehicleSynthesis.setVehicle(key.getVehicle());
                vehicleSynthesis.setKey(key);
            }
            listener.onNfcAction(eventValue, vehicleSynthesis);
        }

    }

    /**
     * Sets key.
     *
     * @param key the key
     */
    public void setKey(final Key key) {
        this.key = key;
    }
}
