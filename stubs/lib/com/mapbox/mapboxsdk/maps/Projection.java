// Stand-in for the Mapbox Maps SDK (mapbox-android-sdk: a native map renderer, not on the class path here):
// screen points are the coordinates themselves (x = longitude, y = latitude), as nothing is drawn.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    public PointF toScreenLocation(LatLng location) {
        return new PointF((float) location.getLongitude(), (float) location.getLatitude());
    }
}
