package com.callebex.sdk.nfc.apdu;

public enum StatusWord {
  /*
   * Successful command.
   */
  SW_OK(new byte[]{(byte) 0x90, (byte) 0x00}),

  /*
   * INStruction not supported.
   */
  SW_INS_NOT_SUPPORTED(new byte[]{}),

  /*
   * Conditions of use not satisfied.
   */
  SW_INS_CONDITIONS_NOT_SATISFIED(new byte[]{}),

  /*
   * Data invalid.
   */
  SW_WRONG_DATA(new byte[]{}),

  /*
   * Incorrect parameters (P1-P2).
   */
  SW_CE_WRONG_P1_P2(new byte[]{}),

  /*
   * No precise diagnosis.
   */
  NO_PRECISE_DIAGNOSIS(new byte[]{});

  public byte[] bytes;

  StatusWord(byte[] bytes) {
    this.bytes = bytes;
  }

  public final byte[] getBytes() {
    return this.bytes;
  }
}
