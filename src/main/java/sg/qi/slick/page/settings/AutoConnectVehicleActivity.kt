/*
 * Shows the user's vehicles so that one can be picked for auto-connect. Vehicles arrive through
 * VehicleViewModel's LiveData. Each emission is mapped to SelectionItems, marking the vehicle
 * whose id matches the one stored in AppPreferences, and the list is kept in vehicleItems. A tap
 * forwards the choice to ConfigurableSettingsViewModel.refreshVehicle and then re-marks
 * vehicleItems so that only the tapped item can stay selected. loadVehicles registers the observer
 * and then triggers the load, and the vehicle view model's disposables are cleared in onDestroy.
 */
package sg.qi.slick.page.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.base.BaseNotificationActivity
import unnamed.AppPreferences
import unnamed.AppViewModelFactory
import unnamed.ConfigurableSettingsViewModel
import unnamed.SelectionItem
import unnamed.VehicleListAdapter
import unnamed.VehicleViewModel
import unnamed.Vehicle2
import unnamed.logScreenView

class AutoConnectVehicleActivity : BaseNotificationActivity() {

    // ViewModel
    private lateinit var vehicleViewModel: VehicleViewModel
    /**
     * Built by calling the factory's create directly rather than through ViewModelProviders like
     * vehicleViewModel.
     */
    private lateinit var mViewModel : ConfigurableSettingsViewModel
    private lateinit var mAdapter : VehicleListAdapter
    /**
     * Holds the last list built by the observer and stays null until the first emission, so taps
     * before then only reach selectVehicle.
     */
    private var vehicleItems: ArrayList<SelectionItem>? = null

    private fun toItem(vehicle: Vehicle2, isSelected: Boolean): SelectionItem =
        SelectionItem(vehicle.id, vehicle.name, vehicle.plate, vehicle.brand, isSelected)

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.slide_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Plays the entry animation only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_top)
        }
        setContentView(R.layout.activity_auto_vehicle_connect)

        // create vehicle view model
        vehicleViewModel = ViewModelProviders.of(this, AppViewModelFactory.getOrCreate(application as SlickApp)).get(VehicleViewModel::class.java)

        // create configurable settings view model
        mViewModel =  AppViewModelFactory.getOrCreate(application as SlickApp).create(ConfigurableSettingsViewModel::class.java)

        // recyclerView adapter
        mAdapter = VehicleListAdapter { selectedVehicle ->
            selectVehicle(selectedVehicle)
            vehicleItems?.forEach {
                // Example: tapping item B that reports isSelected true leaves only B selected,
                // while a tap reporting false, or a null item, clears every selection.
                it.isSelected = selectedVehicle != null && (selectedVehicle.id == it.id && selectedVehicle.isSelected)
            }
            // Re-submits the same list object after its items were mutated in place.
            mAdapter.setItems(vehicleItems)
        }

        // Setup recycler list
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@AutoConnectVehicleActivity)

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // Load lists of vehicles
        loadVehicles()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the vehicle view model's subscriptions together with the screen.
        vehicleViewModel.clearDisposables()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Back navigation
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                // Uses the same exit animation as onBackPressed, so up and back navigation look
                // alike.
                overridePendingTransition(0,R.anim.slide_to_right)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setSupportActionBar(findViewById(R.id.toolbar))
        // customize back button
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }
    }

    override fun onResume() {
        super.onResume()
        logScreenView(this, "auto_connect_screen")
    }

    @SuppressLint("CheckResult")
    private fun loadVehicles() {
        vehicleViewModel.vehicleList.observe(this, Observer {
            it?.let { vehicles ->

                // stored auto connect vehicle id
                val vehicleId = AppPreferences.getAutoConnectVehicleId(this)

                // update recycler view
                val items = arrayListOf<SelectionItem>().also {
                    // A vehicle is preselected only when its id equals the stored auto-connect id,
                    // and when none matches, nothing is selected.
                    vehicles.forEach {vehicle ->
                        it.add(toItem(vehicle, (vehicle.id == vehicleId)))
                    }
                }

                mAdapter.setItems(items)

                // save for validated reset
                vehicleItems = items

            }
        })

        // load
        vehicleViewModel.loadVehicles()

    }


    private fun selectVehicle(selectedVehicle: SelectionItem?) {
        val vehicleId = selectedVehicle?.id ?: ""
        // A null selection is passed on as an empty id with isSelected false.
        mViewModel.refreshVehicle(vehicleId, selectedVehicle?.isSelected ?: false)
    }
}
