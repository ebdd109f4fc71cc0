// Stand-in for the Mapbox Maps SDK (mapbox-android-sdk: a native map renderer, not on the class path here): how the location component starts.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {
    public final boolean useDefaultLocationEngine;

    private LocationComponentActivationOptions(boolean useDefaultLocationEngine) {
        this.useDefaultLocationEngine = useDefaultLocationEngine;
    }

    public static Builder builder(Context context, Style style) {
        return new Builder();
    }

    public static class Builder {
        private boolean useDefaultLocationEngine = true;

        public Builder useDefaultLocationEngine(boolean use) {
            useDefaultLocationEngine = use;
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(useDefaultLocationEngine);
        }
    }
}
