// Stand-in for the Mapbox Maps SDK (mapbox-android-sdk: a native map renderer, not on the class path here): a camera move.
package com.mapbox.mapboxsdk.camera;

public class CameraUpdate {
    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    public CameraPosition getCameraPosition() {
        return position;
    }
}
