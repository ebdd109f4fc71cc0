// Stand-in for the Mapbox Maps SDK (mapbox-android-sdk: a native map renderer, not on the class path here):
// a style holds its images, sources and layers by id.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a style's images, sources and layers in insertion-ordered maps keyed by name or id; the
 * Builder collects them and build() copies them in, a repeated key replacing the earlier entry.
 */
public class Style {
    /**
     * Only stored: the Mapbox SDK loads the style from this URL, while this stub never fetches or
     * reads it.
     */
    private final String url;
    private final Map<String, Bitmap> images = new LinkedHashMap<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private Style(String url) {
        this.url = url;
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    /** A source that one of the style's layers uses is kept, and the answer is false. */
    public boolean removeSource(String sourceId) {
        for (Layer layer : layers.values()) {
            if (layer instanceof SymbolLayer && sourceId.equals(((SymbolLayer) layer).getSourceId())) {
                return false;
            }
        }
        return sources.remove(sourceId) != null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String sourceId) {
        return (T) sources.get(sourceId);
    }

    public void addLayer(Layer layer) {
        layers.put(layer.getId(), layer);
    }

    public static class Builder {
        private String url;
        private final Map<String, Bitmap> images = new LinkedHashMap<>();
        private final Map<String, Source> sources = new LinkedHashMap<>();
        private final Map<String, Layer> layers = new LinkedHashMap<>();

        public Builder fromUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder withImage(String name, Bitmap image) {
            images.put(name, image);
            return this;
        }

        public Builder withSource(Source source) {
            sources.put(source.getId(), source);
            return this;
        }

        public Builder withLayer(Layer layer) {
            layers.put(layer.getId(), layer);
            return this;
        }

        Style build() {
            Style style = new Style(url);
            style.images.putAll(images);
            style.sources.putAll(sources);
            style.layers.putAll(layers);
            return style;
        }
    }
}
