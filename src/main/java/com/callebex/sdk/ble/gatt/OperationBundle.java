/*
 * Collects GATT operations in insertion order for GattManager.enqueueBundle, and registers itself
 * as the callback of each operation it adds.
 */
package com.callebex.sdk.ble.gatt;

import com.callebex.sdk.ble.gatt.operation.GattOperation;

import java.util.ArrayList;

public final class OperationBundle {
    public final ArrayList<GattOperation> operations;

    public OperationBundle() {
        operations = new ArrayList<GattOperation>();
    }

    public final void add(GattOperation gattOperation) {
        operations.add(gattOperation);
        gattOperation.setCallback(this);
    }
}
