/*
 * Runnable that carries a latitude and longitude pair and, when run, forwards it to the
 * MeasureListener of its LocationHost.
 */
package com.callebex.sdk.ble;

import com.callebex.sdk.ble.listener.MeasureListener;

public final class LocationNotifier implements Runnable {
    public LocationHost owner;
    public float latitude;
    public float longitude;

    public LocationNotifier(LocationHost locationHost, float f, float f1) {
        this.owner = locationHost;
        this.latitude = f;
        this.longitude = f1;
    }

    @Override
    public final void run() {
        // The listener is read when the task runs, not when it is created, so a listener cleared
        // after posting simply drops the position.
        MeasureListener listener = this.owner.listener;
        if (listener != null) {
            listener.onPosition(this.latitude, this.longitude);
        }
    }
}
