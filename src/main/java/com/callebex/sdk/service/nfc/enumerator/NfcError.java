/*
 * Names the four outcomes an NFC operation can fail with, UNKNOWN included.
 */
package com.callebex.sdk.service.nfc.enumerator;

public enum NfcError {
    FEATURE_NOT_AVAILABLE, NO_OPERATION, OPERATION_ABORTED, UNKNOWN
}
