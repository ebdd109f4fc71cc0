// Stand-in for the Mapbox Maps SDK (mapbox-android-sdk: a native map renderer, not on the class path here): camera moves to a position or onto a box (its centre).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(new CameraPosition.Builder().target(bounds.getCenter()).build());
    }
}
