package sg.qi.slick.page

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.map.MapActivity
import sg.qi.slick.page.triphistory.detail.TripHistoryDetailActivity
import sg.qi.slick.page.triphistory.list.TripHistoryActivity
import standin.AppHost
import standin.AppTestBase
import unnamed.AppViewModelFactory
import unnamed.MapViewModel
import unnamed.VehicleMapViewHolder

@RunWith(RobolectricTestRunner::class)
/** The trip history, a trip's detail and the map of vehicles, for a logged-in user. */
class TripsAndMapTest : AppTestBase() {
    private val day = 86_400_000L

    /** A user who owns a blue car with 12 trips and a red one with 3, logged in through the app's log-in. */
    private fun loggedInWithTrips(email: String) {
        // each test is a fresh start of the app: no view model factory kept from another
        AppViewModelFactory.instance = null
        val backend = AppHost.backend
        val ann = backend.addUser(email, "secret", "Ann")
        val blue = backend.addVehicle(ann, "Blue car", "VIN-1")
        val red = backend.addVehicle(ann, "Red car", "VIN-2")
        blue.plate = "SBA 1234"
        blue.latitude = 1.29
        blue.longitude = 103.85
        blue.address = "1 Harbour Road"
        red.latitude = 1.35
        red.longitude = 103.99
        val start = System.currentTimeMillis() - 30 * day
        for (i in 0 until 12) backend.addTrip(blue, ann, start + i * day, start + i * day + 3_600_000, 10f + i, "Home", "Office")
        for (i in 12 until 15) backend.addTrip(red, ann, start + i * day, start + i * day + 3_600_000, 5f, "Office", "Airport")
        // a device has an id of its own; Robolectric's has none
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        logIn(email, "secret")
        // the vehicles the filter offers are those the app has stored (the home screen fetches them)
        AppViewModelFactory.getOrCreate(app as SlickApp).vehicleRepository.requestVehicleList().blockingGet()
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The vehicle markers the map's source holds (the renderer stand-in draws none). */
    private fun markers(screen: MapActivity): List<Point> {
        var map: MapboxMap? = null
        screen.findViewById<MapView>(R.id.mapView).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        val source = map!!.style!!.getSourceAs<GeoJsonSource>(VehicleMapViewHolder.SOURCE_ID)!!
        val features = GeoJsonSource::class.java.getDeclaredField("features").apply { isAccessible = true }.get(source)
        return (features as FeatureCollection).features()!!.map { it.geometry() as Point }
    }

    private fun rowTexts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** The first page comes, the next as the rows show; unticking a vehicle reloads with the other's VIN. */
    @Test
    fun tripsArePagedAndFilteredByVehicle() {
        loggedInWithTrips("trips.ann@example.com")
        val screen = Robolectric.buildActivity(TripHistoryActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 15 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.emptyViewGroup).visibility)

        screen.findViewById<View>(R.id.actionFilter).performClick()
        val options = screen.findViewById<RecyclerView>(R.id.filterRecyclerView)
        waitUntil { options.childCount == 3 }
        (0 until 3).map { options.getChildAt(it).findViewById<CheckBox>(R.id.checkbox) }
            .first { it.text == "Blue car" }.performClick()
        screen.findViewById<View>(R.id.actionFilter).performClick()

        waitUntil { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        assertEquals(List(3) { "Red car" }, rowTexts(list, R.id.vehicleNameView))
    }

    /** A tapped trip opens its detail, read from the stored trips. */
    @Test
    fun aTappedTripShowsItsDetail() {
        loggedInWithTrips("trips.bob@example.com")
        val screen = Robolectric.buildActivity(TripHistoryActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount > 0 && rowTexts(list, R.id.vehicleNameView).first().isNotEmpty() }

        list.getChildAt(0).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        val detail = Robolectric.buildActivity(TripHistoryDetailActivity::class.java, intent).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.vehicleName).text.isNotEmpty() }

        assertEquals("Red car", detail.findViewById<TextView>(R.id.vehicleName).text.toString())
        assertEquals("Office", detail.findViewById<TextView>(R.id.tripStartText).text.toString())
        assertEquals("Airport", detail.findViewById<TextView>(R.id.tripEndText).text.toString())
        assertEquals("5.0 km", detail.findViewById<TextView>(R.id.distanceText).text.toString())
    }

    /** The map lists the vehicles and places their markers; the picked one's card shows where it is. */
    @Test
    fun theMapShowsWhereThePickedVehicleIs() {
        loggedInWithTrips("trips.cat@example.com")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildActivity(MapActivity::class.java).setup()
        val screen = controller.get()
        val picker = screen.findViewById<RecyclerView>(R.id.menu_vehicles)
        val map = ViewModelProvider(screen, AppViewModelFactory.getOrCreate(app as SlickApp)).get(MapViewModel::class.java)
        // the placeholder entry and the two vehicles, once their places have come
        waitUntil { picker.adapter!!.itemCount == 3 && map.tripList.value!!.count { it.hasValidLocation() } == 2 }
        waitUntil { markers(screen).size == 2 }

        screen.findViewById<View>(R.id.menu_current_vehicle).performClick()
        waitUntil { picker.childCount == 3 }
        (0 until 3).map { picker.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.name).text == "Blue car" }.performClick()

        val card = screen.findViewById<View>(R.id.vehicleDetailInfoCard)
        waitUntil { card.visibility == View.VISIBLE }
        assertEquals("Blue car", screen.findViewById<TextView>(R.id.menu_vehicle_name).text.toString())
        assertEquals("SBA 1234", screen.findViewById<TextView>(R.id.menu_vehicle_number).text.toString())
        assertEquals("1 Harbour Road", screen.findViewById<TextView>(R.id.locationText).text.toString())
        assertEquals(listOf(103.85 to 1.29), markers(screen).map { it.longitude() to it.latitude() })

        // The device's position feeds the map while it shows, and no longer once it is closed.
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        assertTrue(locations.locationUpdateListeners.isNotEmpty())
        controller.pause().stop().destroy()
        assertEquals(emptyList<Any>(), locations.locationUpdateListeners)
    }
}
