// Stand-in for the Mapbox Maps SDK (mapbox-android-sdk: a native map renderer, not on the class path here):
// the map's style, camera and click listeners are kept; nothing is rendered, so no feature is found at a point.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    private Style style;
    private CameraPosition cameraPosition;
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final LocationComponent locationComponent = new LocationComponent();
    private final Projection projection = new Projection();

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    /**
     * The style is built and the listener is called before this returns, while the real SDK loads
     * the style in the background and calls the listener later.
     */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded listener) {
        style = builder.build();
        if (listener != null) {
            listener.onStyleLoaded(style);
        }
    }

    public Style getStyle() {
        return style;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        animateCamera(update);
    }

    /**
     * The camera jumps at once and onFinish runs before this returns, while the real SDK animates
     * over durationMs and may call onCancel instead.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void cancelTransitions() {
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        clickListeners.remove(listener);
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        return new ArrayList<>();
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }
}
