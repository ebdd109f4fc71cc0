/*
 * Pairs a vehicle operation with the state it ended in. Both fields are public and mutable.
 */
package com.callebex.sdk.service.object.response;

import java.io.Serializable;

public class OtaEvent implements Serializable {
    public OtaOperation mOtaOperation;
    public OtaState mOtaState;

    /**
     * Leaves both fields null for the setters to fill.
     */
    public OtaEvent() {
    }

    public OtaOperation getOtaOperation() {
        return mOtaOperation;
    }

    public OtaState getOtaState() {
        return mOtaState;
    }

    public void setOtaOperation(OtaOperation mOtaOperation) {
        this.mOtaOperation = mOtaOperation;
    }

    public void setOtaState(OtaState mOtaState) {
        this.mOtaState = mOtaState;
    }

    public OtaEvent(OtaOperation ota, OtaState state) {
        mOtaOperation = ota;
        mOtaState = state;
    }
}
