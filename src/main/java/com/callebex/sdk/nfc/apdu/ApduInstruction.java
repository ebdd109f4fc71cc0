/*
 * Maps each APDU instruction byte the card emulation handles to a named constant, and fromCode
 * looks up the constant for a received INS byte.
 */
package com.callebex.sdk.nfc.apdu;

public enum ApduInstruction {
  WRITE_EVENTBYTE((byte) 0x18),
  AUTH_SK((byte) 0x1a),
  READ_EVENTBYTE((byte) 0x3a),
  READ_PROFILE((byte) 0x40),
  WRITE_PROFILE((byte) 0x4a),
  NOTIFY_APP((byte) 0x44),
  READ_SYNTHESIS((byte) 0x50),
  READ_SYNTHESIS_2((byte) 0x52),
  WRITE_SYNTHESIS((byte) 0x5a),
  WRITE_BUFFER((byte) 0x72),
  READ_UUID((byte) 0x74),
  READ_BUFFER((byte) 0x76),
  INS_READ_TOKEN((byte) 0x78),
  INS_AUTH_JK((byte) 0x7a),
  SELECT_APDU((byte) 0xa4);

  public byte code;

  ApduInstruction(byte code) {
    this.code = code;
  }

  /**
   * Scans values() in order; an unmatched byte throws IllegalArgumentException, which the service
   * answers with SW_WRONG_DATA.
   */
  public static ApduInstruction fromCode(byte code) {
    for (ApduInstruction instruction : ApduInstruction.values()) {
      if (instruction.code == code) {
        return instruction;
      }
    }
    throw new IllegalArgumentException();
  }
}
