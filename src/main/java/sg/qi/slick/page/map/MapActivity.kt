/*
 * Shows a live map of vehicles backed by MapViewModel. It forwards every lifecycle call to the
 * Mapbox MapView and lets the user pick a vehicle from the list or by tapping a pin. Once the map
 * is ready, the activity registers the click listener and the view-model observers, then reads the
 * last location. Every selection goes through setSelectedTrip and comes back through the
 * selectedTrip observer into showVehicle, which updates the list, detail panel, pins and camera.
 * Each resume reloads trips and checks trip detail, handling an invalid-token failure by
 * refreshing and possibly returning to launch.
 */
package sg.qi.slick.page.map

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlin.math.abs
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.base.BaseNotificationActivity
import unnamed.Analytics
import unnamed.AppComponentHolder
import unnamed.ErrorCode
import unnamed.ErrorDialogHelper
import unnamed.LastLocationProvider
import unnamed.MapViewModel
import unnamed.MessageDialog
import unnamed.Vehicle
import unnamed.VehicleInfoViewHolder
import unnamed.VehicleMapViewHolder
import unnamed.VehicleViewHolder

/**
 * Map taps arrive through onMapClick only after onMapReady registers this activity as the
 * listener.
 */
class MapActivity : BaseNotificationActivity(), MapboxMap.OnMapClickListener {
    private lateinit var mViewModel: MapViewModel

    // For component
    private lateinit var mMapViewHolder: VehicleMapViewHolder
    private lateinit var mDetailViewHolder: VehicleInfoViewHolder
    private lateinit var mListViewHolder: VehicleViewHolder

    // For Map
    private var mapboxMap: MapboxMap? = null
    /**
     * Both are set only in the whenMapReady callback, so they stay null until the map loads;
     * onDestroy uses the engine to detach the map holder's location callback.
     */
    private var locationEngine: LocationEngine? = null

    // For  Location Provider
    private var lastLocation: Location? = null

    // For Map State
    private var selectedVehicle: Vehicle? = null
    /**
     * Set once by renderCurrentVehicle and never cleared, so the selectedTrip observer ignores
     * selections until the location step has run. selectedVehicle holds the vehicle whose pin
     * showVehicle last drew, which lets it skip redrawing a stationary vehicle's pin.
     */
    private var locationRequested: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        mViewModel = ViewModelProviders.of(this, AppComponentHolder.getOrCreate(application as SlickApp))
            .get(MapViewModel::class.java)

        mMapViewHolder = VehicleMapViewHolder(findViewById(R.id.mapContainer))
        mDetailViewHolder =
            VehicleInfoViewHolder(findViewById(R.id.vehicleDetailLayout))
        // Picking a row only tells the view model and collapses the list; the vehicle is drawn
        // later when the selectedTrip observer fires.
        mListViewHolder = VehicleViewHolder(findViewById(R.id.mapContainer))
        { _, vehicle ->
            mViewModel.setSelectedTrip(vehicle)
            mListViewHolder.setExpanded(false)
        }

        findViewById<AppCompatImageView>(R.id.imgMapBack).setOnClickListener {
            finish()
            overridePendingTransition( 0,
                R.anim.slide_out_down)
        }
        // Load Map
        findViewById<MapView>(R.id.mapView).let {
            it.onCreate(savedInstanceState)
            // onMapReady is posted so observers attach after this callback returns.
            // renderCurrentVehicle is delayed 300 ms, and if a trip list arrives earlier, the
            // observer calls it first and the delayed call becomes a no-op.
            mMapViewHolder.whenMapReady { map, engine ->
                mapboxMap = map
                locationEngine = engine
                Handler().post { onMapReady() }
                Handler().postDelayed({ renderCurrentVehicle() }, 300)
            }
        }

        // A vehicle passed in the intent is preselected here, but it is not drawn until
        // locationRequested is true.
        if (intent.getSerializableExtra("Vehicle") != null) {
            val  vehicleData = intent.getSerializableExtra("Vehicle") as Vehicle
            mViewModel.setSelectedTrip(vehicleData)
        }

        if (!Analytics.isNetworkAvailable(applicationContext)) {
            MessageDialog(this).apply {
                setTitle(R.string.no_internet)
                setMessage(R.string.no_internet_description)
                setButton(R.string.ok)
                show()
            }
        }

    }

    override fun onDestroy() {
        // Location updates are removed before the MapView is destroyed, which keeps the callback
        // from running against a destroyed map.
        locationEngine?.removeLocationUpdates(mMapViewHolder.locationCallback)
        findViewById<MapView>(R.id.mapView).onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        findViewById<MapView>(R.id.mapView).onLowMemory()
        super.onLowMemory()
    }

    override fun onMapClick(point: LatLng): Boolean {
        selectVehicleAt(point)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition( 0,
                    R.anim.slide_out_down)
            }
        }
        // The home case still falls through to super after finishing.
        return super .onOptionsItemSelected(item)
    }

    override fun onPause() {
        // All view-model work is disposed on pause, which is why onResume reloads trips every
        // time.
        mViewModel.disposeAll()
        findViewById<MapView>(R.id.mapView).onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
        mViewModel.loadTrips()

        Analytics.logScreenView(this, "live_map_screen")

        // Check Oauth
        mViewModel.fetchTripDetail {failureResponse ->
            if (failureResponse.status == ErrorCode.InvalidAuthenticationToken.code) {
                // On an invalid-token failure the view model refreshes; if the refresh callback
                // reports true, the user sees a toast, the launch screen is started with a cleared
                // task, and "logged_out" is logged. UI work is wrapped in runOnUiThread whatever
                // thread the callback uses.
                mViewModel.refreshAll {
                    runOnUiThread {
                        if (it) {
                            Toast.makeText(
                                this,
                                R.string.refresh_expired_request,
                                Toast.LENGTH_SHORT
                            ).show()

                            Analytics.startLaunchActivity(
                                this,
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            Analytics.logEvent(this, "logged_out")
                        }
                    }
                }
            } else {
                // Any other failure is shown as an error dialog on the main thread.
                runOnUiThread {
                    ErrorDialogHelper.showError(this,failureResponse)
                }
            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        findViewById<MapView>(R.id.mapView).onStart()
    }

    override fun onStop() {
        findViewById<MapView>(R.id.mapView).onStop()
        super.onStop()
    }

    /******************* Private Methods   *******************/

    private fun onMapReady() {
        mapboxMap?.addOnMapClickListener(this)
        observeViewModel()
    }

    private fun observeViewModel() {
        // A null or empty list returns early, so the markers from the previous non-empty list stay
        // on the map.
        mViewModel.tripList.observe(this, Observer { tripList ->
            if (tripList.isNullOrEmpty()) {
                return@Observer
            }

            // Drawing all trips replaces any single stationary pin, so selectedVehicle is cleared
            // to force the next showVehicle to redraw its pins.
            renderCurrentVehicle()
            mListViewHolder.setVehicles(tripList)
            mMapViewHolder.updateVehicleMarkers(mapboxMap, tripList)
            // All pins were redrawn, so the next selection must update the pins again.
            selectedVehicle = null
        })

        mViewModel.selectedTrip.observe(this, Observer { tripDetail ->
            if (locationRequested.not() || tripDetail == null) {
                return@Observer
            }
            showVehicle(tripDetail)
        })

        // Any emitted value, true or false, marks the list as loaded.
        mViewModel.loading.observe(this, Observer {
            mListViewHolder.showLoaded()
        })
    }

    private fun renderCurrentVehicle() {
        // The flag makes the body run at most once per activity instance, whether the delayed post
        // or the first trip list reaches it first.
        if (locationRequested) {
            return
        }
        locationRequested = true

        // Last known location
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // A fresh fix from the location component is saved first. lastLocation is then read
            // back from the provider, so a previously saved location is used when the map has
            // none. Without both permissions, lastLocation stays null.
            val location = mapboxMap?.locationComponent?.lastKnownLocation
            if (location != null) {
                LastLocationProvider.saveLastLocation(this,location)
            }
            lastLocation = LastLocationProvider.getLastLocation(this)
        }

        // Reselect trip
        if (mViewModel.selectedTrip.value != null) {
            // Shows a trip selected before this point, such as the intent extra, which the
            // observer ignored.
            showVehicle(mViewModel.selectedTrip.value!!)
        }
    }

    private fun selectVehicleAt(point: LatLng) {
        // Picks the first vehicle within 0.01 degrees in both axes. A tap at (1.300, 103.800)
        // matches a vehicle at (1.305, 103.809), but not one at (1.312, 103.800). No match leaves
        // the selection unchanged.
        val vehicles = mViewModel.tripList.value ?: return
        vehicles.find {
                abs(it.longitude - point.longitude) < 0.01
                        && abs(it.latitude - point.latitude) < 0.01
            }
            ?.let {
                mViewModel.setSelectedTrip(it)
            }
    }

    private fun showVehicle(vehicle: Vehicle) {
        // Update List
        mListViewHolder.setCurrentVehicle(vehicle)

        // Update Current Component
        mDetailViewHolder.bindVehicle(vehicle)
        // The detail panel is only ever made visible here, never hidden, so it stays open after a
        // vehicle named with empty_text is shown.
        if (vehicle.name != getString(R.string.empty_text)) {
            findViewById<ConstraintLayout>(R.id.vehicleDetailLayout).visibility = View.VISIBLE
        }

        val stationary = vehicle.otaId != 0L
        // A vehicle with a non-zero otaId counts as stationary. Only it is pinned, and the camera
        // ignores lastLocation; its pin is skipped if it is already the selected vehicle.
        // Otherwise every trip is pinned, and the camera also frames lastLocation.
        val targetVehicles: List<Vehicle> = if (stationary) {
            // Stationary vehicle
            listOf(vehicle)
        } else {
            // Show all vehicles
            mViewModel.tripList.value ?: mutableListOf()
        }

        // Update Pin
        if (stationary && selectedVehicle?.id == vehicle.id) {
            // Pin already updated
        } else {
            // Show All Vehicles
            mMapViewHolder.updateVehicleMarkers(mapboxMap, targetVehicles)
        }
        // Update Camera
        mMapViewHolder.moveCameraToVehicles(mapboxMap, targetVehicles,
            if (stationary) null else lastLocation)
        // Update State
        selectedVehicle = vehicle
    }

}
