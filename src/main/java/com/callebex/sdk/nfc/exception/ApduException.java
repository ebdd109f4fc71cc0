/*
 * Checked exception carrying the StatusWord that the APDU service sends back when it refuses a
 * command.
 */
package com.callebex.sdk.nfc.exception;

import com.callebex.sdk.nfc.apdu.StatusWord;

public final class ApduException extends Exception {
  public StatusWord errorCode = StatusWord.NO_PRECISE_DIAGNOSIS;

  public ApduException(String msg, StatusWord errorCode) {
    super(msg);
    this.errorCode = errorCode;
  }

  public final StatusWord getErrorCode() {
    return errorCode;
  }
}
