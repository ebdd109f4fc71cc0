/*
 * Shows vehicles and the device position on a Mapbox map inside an item view. whenMapReady starts
 * async loading; MapReadyCallback stores the map and sets a style holding the car icon, an empty
 * GeoJSON source and a symbol layer drawing it, and once the style loads StyleLoadedListener
 * enables the location component and hands the map and location engine to the caller. The map and
 * engine fields are filled along that chain, and locationCallback pushes each location fix into
 * the map's location component.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.location.Location
import android.os.Looper
import android.view.View
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOffset
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import sg.qi.slick.R

class VehicleMapViewHolder(val itemView: View) {

    private val mapView: MapView by lazy { itemView.findViewById<MapView>(R.id.mapView) }
    private var map: MapboxMap? = null
    /**
     * Created only after location permission is confirmed; stays null otherwise, and the ready
     * callback then receives null.
     */
    private var locationEngine: LocationEngine? = null

    /**
     * Built on first use, when the style is assembled, and registered under ICON_ID for the symbol
     * layer.
     */
    private val iconBitmap: Bitmap by lazy {
        drawableToBitmap(itemView.context, R.drawable.ic_car2)
    }

    /**
     * The caller's lambda runs only after the style has loaded, not when the map object first
     * exists.
     */
    fun whenMapReady(onMapReady: (mapbox: MapboxMap?, locationEngine: LocationEngine?) -> Unit) {
        mapView.getMapAsync(MapReadyCallback(onMapReady))
    }

    @SuppressLint("MissingPermission")
    private fun enableLocationComponent(loadedMapStyle: Style) {

        // Without permission the method returns before any location updates start, so
        // locationEngine stays null.
        if (!PermissionsManager.areLocationPermissionsGranted(itemView.context)) {
            AppLogger.warn("Permissions should have, but were not granted")
            return
        }

        val locationComponent = map?.locationComponent
        // The built-in engine is off; fixes reach the component only through forceLocationUpdate
        // in locationCallback.
        val options = LocationComponentActivationOptions.builder(itemView.context, loadedMapStyle)
            .useDefaultLocationEngine(false)
            .build()
        locationComponent?.activateLocationComponent(options)
        locationComponent?.isLocationComponentEnabled = true
        locationComponent?.cameraMode = CameraMode.TRACKING
        locationComponent?.renderMode = RenderMode.COMPASS

        startLocationUpdates()
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        locationEngine = LocationEngineProvider.getBestLocationEngine(itemView.context)

        // Asks for a high-accuracy fix about every 1000 ms, batched for at most 5000 ms; callbacks
        // run on the main looper.
        val request = LocationEngineRequest.Builder(1000L)
            .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
            .setMaxWaitTime(5000L)
            .build()

        locationEngine?.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        // Also requests the cached fix, so the puck can appear before the first periodic update
        // arrives.
        locationEngine?.getLastLocation(locationCallback)
    }

    inner class MapReadyCallback(val callback: (mapbox: MapboxMap?, locationEngine: LocationEngine?) -> Unit) : OnMapReadyCallback {
        override fun onMapReady(mapBox: MapboxMap) {
            map = mapBox

            // The style carries the icon, an initially empty source and a layer drawing that
            // source; overlap and ignore-placement keep colliding cars visible, and the offset
            // lifts each icon above its point.
            map?.setStyle(
                Style.Builder()
                    .fromUrl("mapbox://styles/mapbox/light-v9")
                    .withImage(ICON_ID, iconBitmap)
                    .withSource(
                        GeoJsonSource(
                            SOURCE_ID,
                            FeatureCollection.fromFeatures(ArrayList())
                        )
                    )
                    .withLayer(
                        SymbolLayer(LAYER_ID, SOURCE_ID)
                            .withProperties(
                                iconImage(ICON_ID),
                                iconAllowOverlap(true),
                                iconIgnorePlacement(true),
                                iconOffset(arrayOf(0f, -9f))
                            )
                    ), StyleLoadedListener()
            )
        }

        inner class StyleLoadedListener : Style.OnStyleLoaded {
            override fun onStyleLoaded(style: Style) {
                enableLocationComponent(style)
                // Runs after enableLocationComponent, so the engine passed on is null when
                // permission was missing.
                callback(map, locationEngine)
            }
        }
    }

    fun updateVehicleMarkers(mapBox: MapboxMap?, list: List<Vehicle2>) {
        clearSource(mapBox)
        val source = mapBox?.style?.getSourceAs<GeoJsonSource>(SOURCE_ID)
        val features = ArrayList<Feature>()
        // Vehicles with otaId 0, or latitude or longitude exactly 0.0, are skipped; GeoJSON points
        // take longitude first.
        list.filter { (it.otaId != 0L) && (it.latitude != 0.0) && (it.longitude != 0.0) }
            .forEach { features.add(Feature.fromGeometry(Point.fromLngLat(it.longitude, it.latitude))) }
        if (source != null) {
            source.setGeoJson(FeatureCollection.fromFeatures(features))
        }
    }

    fun moveCameraToVehicles(mapBox: MapboxMap?, vehicles: List<Vehicle2>, lastLocation: Location?) {
        val allCoordinates = ArrayList<LatLng>()
        val duplicateChecker = HashSet<String>()
        // Same filter as updateVehicleMarkers; keys compare coordinates as text, e.g. two cars at
        // 1.3,103.8 both give "1.3;103.8" and yield one entry.
        vehicles.filter { (it.otaId != 0L) && (it.latitude != 0.0) && (it.longitude != 0.0) }
            .forEach { vehicle ->
                // vehicles at the same position are only added once
                val key = vehicle.latitude.toString() + ";" + vehicle.longitude
                if (!duplicateChecker.contains(key)) {
                    duplicateChecker.add(key)
                    allCoordinates.add(LatLng(vehicle.latitude, vehicle.longitude))
                }
            }
        // A single distinct position animates to a fixed zoom 12, tilt 20 view over 1500 ms.
        if (allCoordinates.size == 1) {
            mapBox?.cancelTransitions()
            mapBox?.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    buildCameraPosition(
                        allCoordinates[0]
                    )
                ), 1500, null
            )
        }
        // With a device location and at least one vehicle, the view fits all points plus the
        // device with 200 px padding; e.g. one vehicle plus a location cancels the close-up and
        // fits two points instead. Without a location, two or more distinct positions move
        // nothing, and no vehicles never moves the camera.
        lastLocation?.let { location ->
            if (allCoordinates.size > 0) allCoordinates.add(LatLng(location.latitude, location.longitude))
            if (allCoordinates.size > 0) {
                val latLngBoundsBuilder = LatLngBounds.Builder()
                latLngBoundsBuilder.includes(allCoordinates)
                mapBox?.cancelTransitions()
                mapBox?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        latLngBoundsBuilder.build(),
                        200
                    ),
                    1500
                )
            }
        }
    }


    private fun buildCameraPosition(lng: LatLng): CameraPosition =
        CameraPosition.Builder()
            .target(lng)
            .zoom(12.0)
            .tilt(20.0)
            .build()

    /**
     * Removes the marker source from the current style; a null map or unloaded style makes this a
     * no-op.
     */
    private fun clearSource(mapBox: MapboxMap?) {
        mapBox?.style?.removeSource(SOURCE_ID)
    }

    /**
     * These ids tie the style's image, source and layer together; the source id is looked up again
     * when markers are refreshed.
     */
    companion object {
        const val SOURCE_ID = "SOURCE_ID"
        const val ICON_ID = "ICON_ID"
        const val LAYER_ID = "LAYER_ID"
    }

    val locationCallback = object : LocationEngineCallback<LocationEngineResult> {
        override fun onSuccess(result: LocationEngineResult?) {
            // Forwards the newest fix to the map's location puck; result or its location may be
            // null.
            map?.locationComponent?.forceLocationUpdate(result?.lastLocation)
        }

        override fun onFailure(exception: Exception) {
            exception.printStackTrace()
        }
    }
}
