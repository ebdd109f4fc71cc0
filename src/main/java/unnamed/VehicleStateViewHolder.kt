/*
 * Drives a vehicle-state dialog. It fills text fields from a VehicleStateUiModel, switches between
 * loading, error and content panels, and animates the panel and its dimmed background in and out.
 * bind fills the texts, then loadMap fetches the map asynchronously and builds a style holding one
 * marker feature in a GeoJSON source, plus an info layer filtered on a "selected" flag. Once the
 * style loads, the camera moves, the MapboxMap is kept in mapBox and a click listener is
 * registered. Clicks render an address bubble into an image and flip the feature's flag, which
 * shows or hides that bubble.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression.eq
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOffset
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import java.util.ArrayList
import kotlin.math.abs
import sg.qi.slick.R

/**
 * Every view field is resolved lazily on first access, so containerView must already contain views
 * with these ids before any method runs.
 */
class VehicleStateViewHolder(
    val containerView: View
) {

    /**
     * setState shows exactly one panel for LOADING, ERROR and FULL_FILLED; NONE reaches the empty
     * else branch and leaves all visibilities as they were.
     */
    enum class ContentState {
        NONE,
        LOADING,
        ERROR,
        FULL_FILLED
    }

    private val loadingLayout: View by lazy { containerView.findViewById<View>(R.id.loadingLayout) }
    private val errorLayout: View by lazy { containerView.findViewById<View>(R.id.errorLayout) }
    private val errorMessage: TextView by lazy { containerView.findViewById<TextView>(R.id.errorMessage) }
    private val vehicleStateBackground: View by lazy { containerView.findViewById<View>(R.id.vehicleStateBackground) }
    private val vehicleStateContainer: View by lazy { containerView.findViewById<View>(R.id.vehicleStateContainer) }
    private val vehicleStateContent: View by lazy { containerView.findViewById<View>(R.id.vehicleStateContent) }
    private val lastConnectedStateValue: TextView by lazy { containerView.findViewById<TextView>(R.id.lastConnectedStateValue) }
    private val engineStateValue: TextView by lazy { containerView.findViewById<TextView>(R.id.engineStateValue) }
    private val doorStateValue: TextView by lazy { containerView.findViewById<TextView>(R.id.doorStateValue) }
    private val mileageStateValue: TextView by lazy { containerView.findViewById<TextView>(R.id.mileageStateValue) }
    private val batteryStateValue: TextView by lazy { containerView.findViewById<TextView>(R.id.batteryStateValue) }
    private val fuelStateWarningIcon: View by lazy { containerView.findViewById<View>(R.id.fuelStateWarningIcon) }
    private val fuelStateWarningValue: TextView by lazy { containerView.findViewById<TextView>(R.id.fuelStateWarningValue) }
    private val fuelStateValue: TextView by lazy { containerView.findViewById<TextView>(R.id.fuelStateValue) }
    private val mapView: MapView by lazy { containerView.findViewById<MapView>(R.id.mapView) }
    private val closeButton: View by lazy { containerView.findViewById<View>(R.id.closeButton) }
    /**
     * Converted once, on first use inside loadMap's style builder, and reused for every later
     * style load.
     */
    private val markerIcon: Bitmap by lazy {
        drawableToBitmap(
            containerView.context,
            R.drawable.mapbox_marker_icon_default
        )
    }

    /**
     * Kept so handleMapClick can compare the click position with the vehicle coordinates; after
     * release it is null, and clicks then skip the selection step.
     */
    private var uiModel: VehicleStateUiModel? = null
    /**
     * Assigned only in bind's map-loaded callback; updateSource reads it, so selection changes
     * made before the first load finishes do nothing.
     */
    private var mapBox: MapboxMap? = null

    /**
     * Holds the last feature hit by a click; a later miss deselects this same feature.
     */
    private var selectedFeature: Feature? = null

    /**
     * Kept so the listener can be removed on reload or release, leaving at most one listener
     * registered by this holder.
     */
    private var mapClickListener: MapboxMap.OnMapClickListener? = null

    companion object {
        private const val SOURCE_ID = "SOURCE_ID"
        private const val ICON_ID = "ICON_ID"
        private const val LAYER_ID = "LAYER_ID"
        private const val INFO_LAYER_ID = "INFO_LAYER_ID"
        /**
         * Read by the info layer filter; the feature shows its bubble only while this property is
         * true.
         */
        private const val SELECT_PROPERTY = "selected"
        /**
         * Must match the "{address}" token in addInfoLayer's iconImage, because that token picks
         * the image named by this property's value.
         */
        private const val ADDRESS_PROPERTY = "address"
        /**
         * Tolerance in degrees on each axis. For a vehicle at longitude 103.85, a click at 103.855
         * differs by 0.005 and selects; a click at 103.87 differs by 0.02 and does not.
         */
        private const val SELECTED_DIFF = 0.01
    }

    /**
     * The source and listener are removed while mapBox is still set, and only then is the
     * reference dropped; an exception at any step is printed and the remaining steps are skipped.
     */
    fun release() {
        try {
            uiModel = null
            mapBox?.style?.removeSource(SOURCE_ID)
            mapClickListener?.let { mapBox?.removeOnMapClickListener(it) }
            mapClickListener = null
            mapBox = null
            mapView.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces any earlier click listener on closeButton.
     */
    fun setOnCloseClickListener(close: () -> Unit) {
        closeButton.setOnClickListener {
            close()
        }
    }

    /**
     * A tap on the dimmed background runs the same kind of callback, so both can lead to one close
     * action.
     */
    fun setOnBackgroundClickListener(close: () -> Unit) {
        vehicleStateBackground.setOnClickListener {
            close()
        }
    }

    /**
     * Starts two animations at once: a slide on the panel and a fade on the background. afterHide
     * is invoked in both end callbacks, so it runs twice per hide.
     */
    fun hideWithAnimation(
        afterHide: (() -> Unit)? = null
    ) {
        AnimationUtils.loadAnimation(
            containerView.context,
            R.anim.vehicle_state_dialog_slide_bottom
        ).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    animation?.cancel()
                    vehicleStateContainer.clearAnimation()
                    vehicleStateContainer.visibility = View.INVISIBLE
                    afterHide?.invoke()
                }

                override fun onAnimationStart(animation: Animation?) {
                    // Hidden when the slide starts, so it cannot be tapped while the panel leaves.
                    closeButton.visibility = View.INVISIBLE
                }
            })
            vehicleStateContainer.startAnimation(this)
        }
        AnimationUtils.loadAnimation(
            containerView.context,
            R.anim.vehicle_state_dialog_hide
        ).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    animation?.cancel()
                    vehicleStateBackground.clearAnimation()
                    vehicleStateBackground.visibility = View.INVISIBLE
                    // Only the background's end hides the whole containerView; the slide's end
                    // hides just the panel.
                    containerView.visibility = View.INVISIBLE
                    afterHide?.invoke()
                }

                override fun onAnimationStart(animation: Animation?) {}
            })
            vehicleStateBackground.startAnimation(this)
        }
    }

    fun bind(uiModel: VehicleStateUiModel) {
        // Switches to the content panel first, so the fields are visible even while the map is
        // still loading.
        setState(ContentState.FULL_FILLED)
        lastConnectedStateValue.text = uiModel.lastConnected
        engineStateValue.text = uiModel.engineState
        doorStateValue.text = uiModel.doorState
        mileageStateValue.text = uiModel.mileage
        batteryStateValue.text = uiModel.batteryVoltage
        // The warning variant needs both the flag and a value other than "-"; with isFuelWarning
        // true and fuelLevel "-", the plain field shows "-".
        if (uiModel.isFuelWarning && uiModel.fuelLevel != "-") {
            fuelStateWarningIcon.visibility = View.VISIBLE
            fuelStateWarningValue.visibility = View.VISIBLE
            fuelStateValue.visibility = View.GONE
            fuelStateWarningValue.text = uiModel.fuelLevel
        } else {
            fuelStateWarningIcon.visibility = View.GONE
            fuelStateWarningValue.visibility = View.GONE
            fuelStateValue.visibility = View.VISIBLE
            fuelStateValue.text = uiModel.fuelLevel
        }
        // Stored before loadMap so the click handler registered after the load can read the
        // vehicle coordinates.
        this.uiModel = uiModel
        // Runs after the style has loaded; the camera animates to the vehicle at zoom 12 with a 20
        // degree tilt.
        loadMap(uiModel) { mapBoxMap ->
            val latLng =
                LatLng(
                    uiModel.latitude,
                    uiModel.longitude
                )
            mapBoxMap?.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder()
                        .target(latLng)
                        .zoom(12.0)
                        .tilt(20.0)
                        .build()
                )
            )
            // The only assignment of mapBox, so updateSource has a map to work on only after this
            // point.
            mapBox = mapBoxMap
        }
    }

    /**
     * A null error shows the generic technical message. Known status codes map to fixed strings,
     * and any other status shows the error's own text unless it is blank.
     */
    fun showError(
        apiError: ApiError?
    ) {
        setState(ContentState.ERROR)
        if (apiError == null) {
            errorMessage.text = containerView.resources.getString(R.string.technical_issue_message)
        } else {
            errorMessage.text = when (apiError.status) {
                ErrorCode.NoInternetConnection.code -> containerView.resources.getString(R.string.no_internet_message)
                ErrorCode.NoResponse.code -> containerView.resources.getString(R.string.no_response_message)
                else -> if (apiError.errorMessage.isBlank()) containerView.resources.getString(R.string.technical_issue_message) else apiError.errorMessage
            }
        }
    }

    /**
     * FULL_FILLED, LOADING and ERROR each make one panel visible and hide the other two with
     * INVISIBLE, so the layout keeps its size.
     */
    fun setState(
        state: ContentState
    ) {
        when (state) {
            ContentState.FULL_FILLED -> {
                vehicleStateContent.visibility = View.VISIBLE
                loadingLayout.visibility = View.INVISIBLE
                errorLayout.visibility = View.INVISIBLE
            }
            ContentState.LOADING -> {
                vehicleStateContent.visibility = View.INVISIBLE
                loadingLayout.visibility = View.VISIBLE
                errorLayout.visibility = View.INVISIBLE
            }
            ContentState.ERROR -> {
                vehicleStateContent.visibility = View.INVISIBLE
                loadingLayout.visibility = View.INVISIBLE
                errorLayout.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * containerView is made visible first so the two animations run on a shown view; afterShow is
     * invoked once per animation end, twice in all.
     */
    fun showWithAnimation(afterShow: (() -> Unit)? = null) {
        containerView.visibility = View.VISIBLE
        AnimationUtils.loadAnimation(
            containerView.context,
            R.anim.vehicle_state_dialog_slide_top
        ).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    animation?.cancel()
                    vehicleStateContainer.clearAnimation()
                    vehicleStateContainer.visibility = View.VISIBLE
                    // The close button appears only after the slide-in finishes, the reverse of
                    // hideWithAnimation.
                    closeButton.visibility = View.VISIBLE
                    afterShow?.invoke()
                }

                override fun onAnimationStart(animation: Animation?) {}
            })
            vehicleStateContainer.startAnimation(this)
        }
        AnimationUtils.loadAnimation(
            containerView.context,
            R.anim.vehicle_state_dialog_show
        ).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    animation?.cancel()
                    vehicleStateBackground.clearAnimation()
                    vehicleStateBackground.visibility = View.VISIBLE
                    afterShow?.invoke()
                }

                override fun onAnimationStart(animation: Animation?) {}
            })
            vehicleStateBackground.startAnimation(this)
        }
    }

    /**
     * Each call rebuilds the whole style with a single feature at the vehicle position;
     * Point.fromLngLat takes longitude first, unlike LatLng.
     */
    private fun loadMap(
        uiModel: VehicleStateUiModel,
        mapLoaded: ((MapboxMap?) -> Unit)

    ) {
        mapView.getMapAsync { mapboxMap ->
            val features = ArrayList<Feature>()
            val feature = Feature.fromGeometry(
                Point.fromLngLat(
                    uiModel.longitude,
                    uiModel.latitude
                )
            )
            // Starts deselected, so the info layer filter hides the bubble until a click selects
            // the feature.
            feature.addBooleanProperty(
                SELECT_PROPERTY,
                false
            )
            // With no address the property is absent, handleMapClick reads an empty title, and
            // neither a bubble nor a selection change happens on a hit.
            uiModel.address?.let {
                feature.addStringProperty(
                    ADDRESS_PROPERTY,
                    it
                )
            }
            features.add(feature)
            // The marker layer is offset up 9 pixels. The style callback adds the info layer after
            // the base style and marker layer exist, then reports the map, then registers the
            // click listener.
            mapboxMap.setStyle(
                Style.Builder()
                    .fromUrl("mapbox://styles/mapbox/light-v9")
                    .withImage(
                        ICON_ID,
                        markerIcon
                    )
                    .withSource(
                        GeoJsonSource(
                            SOURCE_ID,
                            FeatureCollection.fromFeatures(features)
                        )
                    )
                    .withLayer(
                        SymbolLayer(
                            LAYER_ID, SOURCE_ID
                        )
                            .withProperties(
                                iconImage(ICON_ID),
                                iconAllowOverlap(true),
                                iconIgnorePlacement(true),
                                iconOffset(
                                    arrayOf(
                                        0f,
                                        -9f
                                    )
                                )
                            )
                    ), { style ->
                    addInfoLayer(style)
                    mapLoaded.invoke(mapboxMap)
                    addMapClickListener(mapboxMap)
                }
            )
        }
    }

    /**
     * Removes any previous listener from this map before adding a new one, so repeated loads keep
     * a single listener.
     */
    private fun addMapClickListener(mapboxMap: MapboxMap) {
        mapClickListener?.let { mapboxMap.removeOnMapClickListener(it) }
        val listener = MapboxMap.OnMapClickListener { point ->
            handleMapClick(
                mapboxMap,
                point
            )
        }
        mapClickListener = listener
        mapboxMap.addOnMapClickListener(listener)
    }

    /**
     * Converts the click to screen coordinates and queries only features rendered in LAYER_ID; it
     * always returns true, so the click counts as handled whether or not anything was hit.
     */
    private fun handleMapClick(
        mapboxMap: MapboxMap,
        point: LatLng
    ): Boolean {
        val screenPoint = mapboxMap.projection.toScreenLocation(point)
        val features = mapboxMap.queryRenderedFeatures(
            screenPoint,
            LAYER_ID
        )
        val hasElement = features.isNotEmpty()
        if (hasElement) {
            // Only the first hit is used.
            selectedFeature = features[0]
            val title = selectedFeature?.getStringProperty(ADDRESS_PROPERTY) ?: ""
            if (title.isNotEmpty()) {
                // The info window is rendered into an image registered under the address text
                val infoWindow =
                    LayoutInflater.from(containerView.context)
                        .inflate(
                            R.layout.map_mark_info_window,
                            null
                        )
                infoWindow.findViewById<TextView>(R.id.map_mark_title).text = title
                // Registered again on every hit with a freshly drawn bubble.
                mapboxMap.style?.addImage(
                    title,
                    infoWindow.toBitmap()
                )
                // Select only when the click lies close to the vehicle position
                uiModel?.let {
                    setSelectedState(abs(it.longitude - point.longitude) < SELECTED_DIFF && abs(it.latitude - point.latitude) < SELECTED_DIFF)
                }
            }
        } else setSelectedState(false)
        return true
    }

    /**
     * Does nothing until some click has hit a feature.
     */
    private fun setSelectedState(selected: Boolean) {
        selectedFeature?.let {
            setFeatureSelected(
                it,
                selected
            )
        }
    }

    /**
     * "{address}" resolves, per feature, to the image named by its address value. The bottom
     * anchor with a -28 pixel vertical offset lifts the bubble above the marker, and the filter
     * keeps only features whose selected property is true.
     */
    private fun addInfoLayer(loadedMapStyle: Style) {
        loadedMapStyle.addLayer(
            SymbolLayer(
                INFO_LAYER_ID,
                SOURCE_ID
            )
                .withProperties(
                    iconImage("{address}"),
                    iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                    iconAllowOverlap(true),
                    iconOffset(
                        arrayOf(
                            -2f,
                            -28f
                        )
                    )
                )
                .withFilter(eq(get(SELECT_PROPERTY), literal(true)))
        )
    }

    /**
     * Changes the feature's property object in place, then pushes it; if properties() is null the
     * flag is not written but the source is still updated.
     */
    private fun setFeatureSelected(
        feature: Feature,
        selected: Boolean
    ) {
        feature.properties()?.let {
            it.addProperty(
                SELECT_PROPERTY,
                selected
            )
        }
        updateSource(feature)
    }

    /**
     * Replaces the source content with just this feature, which matches the single feature loadMap
     * creates; nothing happens if mapBox or the source is missing.
     */
    private fun updateSource(updatedFeature: Feature) {
        mapBox?.style?.getSourceAs<GeoJsonSource>(SOURCE_ID)
            ?.setGeoJson(FeatureCollection.fromFeature(updatedFeature))
    }

    /**
     * Measuring with UNSPECIFIED gives the view its natural wrapped size. Laying it out at the
     * origin gives draw its bounds. The transparent erase keeps pixels outside the bubble clear. A
     * measured width or height of 0 makes Bitmap.createBitmap throw.
     */
    private fun View.toBitmap(): Bitmap {
        val spec =
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        measure(
            spec,
            spec
        )
        val width = measuredWidth
        val height = measuredHeight
        layout(
            0,
            0,
            width,
            height
        )
        val bitmap =
            Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
            )
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        draw(canvas)
        return bitmap
    }
}
