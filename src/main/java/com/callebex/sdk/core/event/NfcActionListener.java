package com.callebex.sdk.core.event;

import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.VehicleSynthesis;

/**
 * Callback used when an action from the vehicle is detected.
 */
public interface NfcActionListener {
  /**
   * For each {@link EventValue} of nfcSession, this callback returns the
   * vehicleSynthesis globally.
   *
   * @param eventValue contains the action sent by vehicle.
   * @param vehicleSynthesis contains the global vehicle state.
   */
  void onNfcAction(
      EventValue eventValue,
      VehicleSynthesis vehicleSynthesis
  );
}
