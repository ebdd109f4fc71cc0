// Stand-in for the Mapbox Maps SDK (mapbox-android-sdk: a native map renderer, not on the class path here): the box around some positions.
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {
    private final double south;
    private final double west;
    private final double north;
    private final double east;

    private LatLngBounds(double south, double west, double north, double east) {
        this.south = south;
        this.west = west;
        this.north = north;
        this.east = east;
    }

    public LatLng getCenter() {
        return new LatLng((south + north) / 2, (west + east) / 2);
    }

    public static class Builder {
        private final List<LatLng> points = new ArrayList<>();

        public Builder includes(List<LatLng> latLngs) {
            points.addAll(latLngs);
            return this;
        }

        public LatLngBounds build() {
            // Mapbox throws its own InvalidLatLngBoundsException here; this stub throws
            // IllegalArgumentException instead.
            if (points.size() < 2) {
                throw new IllegalArgumentException("Cannot create a LatLngBounds from less than 2 points");
            }
            double south = 90, west = 180, north = -90, east = -180;
            for (LatLng point : points) {
                south = Math.min(south, point.getLatitude());
                north = Math.max(north, point.getLatitude());
                west = Math.min(west, point.getLongitude());
                east = Math.max(east, point.getLongitude());
            }
            return new LatLngBounds(south, west, north, east);
        }
    }
}
