/*
 * Checked exception pairing a message with an NfcError; the constructor replaces the UNKNOWN
 * initial value.
 */
package com.callebex.sdk.nfc.exception;

import com.callebex.sdk.service.nfc.enumerator.NfcError;

public final class NfcException extends Exception {
  public NfcError error = NfcError.UNKNOWN;

  public NfcException(String msg, NfcError error) {
    super(msg);
    this.error = error;
  }

  public final NfcError getError() {
    return error;
  }
}
