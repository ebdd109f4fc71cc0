package com.callebex.sdk.core.event;

/**
 * Callback when the SDK detects that bluetooth is powered off.
 */
public interface BluetoothOffListener {

  /** Callback called when bluetooth is turned off to inform user. */
  void onBluetoothOff();
}
