/*
 * Runs the main dashboard screen, a drawer-based activity that hosts HomeFragment and connects two
 * view models to the views through DrawerViewHolder. onCreate sets things up in a fixed order:
 * layout, view holder, process-lifecycle listener, navigator and fragment, then click and drawer
 * listeners, then the view models, observers and notification subscription. The click and drawer
 * lambdas only read mainActivityViewModel when they fire, so they can be registered before it is
 * assigned. Server notifications pass through syncServerTime and are then sent to HomeFragment
 * methods. Logout, the foreground flag and the "app-starting" preference decide whether the app
 * counts as resumed from background.
 */
package sg.qi.slick.page.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.navigation.NavigationView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_main.*

import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.base.BaseNotificationActivity
import sg.qi.slick.page.main.home.HomeFragment
import sg.qi.slick.page.settings.SettingActivity
import sg.qi.slick.page.triphistory.list.TripHistoryActivity
import sg.qi.slick.utils.ForegroundBackgroundListener

import unnamed.AppNotification
import unnamed.ServerAction
import unnamed.DialogData
import unnamed.ActivityNavigator
import unnamed.AppViewModelFactory
import unnamed.ConnectionPresenter
import unnamed.AppPreferences
import unnamed.MessageDialog
import unnamed.ErrorHandler
import unnamed.VehicleViewModel
import unnamed.HomeViewModel
import unnamed.DrawerViewHolder
import unnamed.ResponseCode
import unnamed.ViewStatus
import unnamed.FragmentType
import unnamed.logEvent
import unnamed.logScreenView
import unnamed.startLaunchActivity
import unnamed.setUpActionBar
import unnamed.syncServerTime

class MainActivity : BaseNotificationActivity() {
    /**
     * Assigned first in onCreate; every view method below, including the drawer listener, goes
     * through this holder.
     */
    private lateinit var mainActivityView: DrawerViewHolder
    private lateinit var mainNavigator: ActivityNavigator
    /**
     * Not private and lateinit, so any read before onCreate reaches the ViewModelProviders step
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mainActivityViewModel: HomeViewModel
    lateinit var vehicleViewModel: VehicleViewModel
    private lateinit var homeFragment: HomeFragment
    /**
     * Nullable and created near the end of onCreate, so every use goes through a safe call and
     * does nothing if it is still null.
     */
    private var vehicleStatusPresenter: ConnectionPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mainActivityView = DrawerViewHolder(findViewById(android.R.id.content))
        mainActivityView.drawerLayout?.closeDrawers()
        setupLifecycleListener()
        mainNavigator = ActivityNavigator(this)
        homeFragment = HomeFragment()
        // Intent extras are copied into the fragment only on a fresh start. On recreation a new
        // HomeFragment is still built and shown, but it gets no arguments from the intent.
        if (savedInstanceState == null) {
            this.intent?.let { intent ->
                intent.extras?.let { bundle ->
                    homeFragment.arguments = Bundle(bundle)
                }
            }
        }
        mainNavigator.showFragment(homeFragment)
        setupActionBar()
        setupListeners()
        setupNavigationView(findViewById(R.id.nav_view))
        val appViewModelFactory = AppViewModelFactory.getOrCreate(application as SlickApp)
        mainActivityViewModel = ViewModelProviders.of(this, appViewModelFactory).get(HomeViewModel::class.java)
        vehicleViewModel = ViewModelProviders.of(this, appViewModelFactory).get(VehicleViewModel::class.java)
        // These initial values are posted before observeViewModels attaches its observers.
        // LiveData hands the latest value to an observer once it becomes active, so the fragment
        // observer still sees HOME.
        mainActivityViewModel.postFragment(FragmentType.HOME)
        mainActivityViewModel.postStatus(ViewStatus.DISCONNECTED)
        vehicleStatusPresenter = ConnectionPresenter(appViewModelFactory, vehicleStateRootView)
        observeViewModels()
        subscribeNotifications()
    }

    override fun onDestroy() {
        super.onDestroy()
        vehicleStatusPresenter?.resetPanel()
        // The listener is lateinit, so this check keeps onDestroy from throwing if
        // setupLifecycleListener never ran.
        if (::appForegroundBackgroundListener.isInitialized) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(appForegroundBackgroundListener)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 444 that come back with RESULT_OK mark Bluetooth ready.
        // That in turn triggers the bluetoothReady observer, which may auto-load a vehicle.
        if (requestCode == 444
                && resultCode == Activity.RESULT_OK) {
            vehicleViewModel.setBluetoothReady()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                mainActivityView.drawerLayout?.openDrawer(GravityCompat.START, true)
                // The user is rebound each time the toolbar home button opens the drawer, so the
                // header never shows stale data.
                mainActivityView.bindUser(mainActivityViewModel.getCurrentUser())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only on the first start, so the connection state is
        // refreshed after each return to this screen.
        vehicleViewModel.refreshConnection()
        logScreenView("dashboard_screen")
    }

    override fun onBackPressed() {
        // Back handling has three levels. A loading presenter is dismissed first. Otherwise,
        // progress of exactly 1f collapses the sheet. Any other value, such as 0.5f or null, sends
        // the task to the back instead of finishing the activity.
        if (vehicleStatusPresenter?.isLoading == true) {
            vehicleStatusPresenter?.dismiss()
        } else {
            if (mainActivityViewModel.progress.value == 1f) {
                mainActivityViewModel.postDialog(DialogData.COLLAPSED)
            } else {
                moveTaskToBack(true)
            }
        }
    }

    private fun setupLifecycleListener() {
        // The listener is stored as well as registered, because onDestroy needs the same instance
        // to remove it and the foreground methods below read its flag.
        ProcessLifecycleOwner.get().lifecycle.addObserver(ForegroundBackgroundListener().also {
            appForegroundBackgroundListener = it
        })
    }

    private fun setupActionBar() {
        setUpActionBar(R.id.materialToolbar) {
            it.setHomeAsUpIndicator(R.drawable.ic_menu_24dp)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }
    }

    private fun setupListeners() {
        findViewById<View>(R.id.btn_access_map)?.setOnClickListener {
            mainNavigator.openMapActivity()
        }
        findViewById<View>(R.id.btn_close_bottom_sheet)?.setOnClickListener {
            mainActivityViewModel.postDialog(DialogData.COLLAPSED)
        }
        findViewById<View>(R.id.btn_vehicle_status)?.setOnClickListener {
            DialogPlus.newDialog(this@MainActivity)
                .setContentHolder(ViewHolder(R.layout.vw_connection_required))
                .setGravity(Gravity.TOP)
                .setCancelable(true)
                .setOverlayBackgroundResource(R.drawable.shp_overlay_alert_dialog)
                .create()
                .show()
        }
        // The logout button is disabled and relabelled during refreshData so it can't be tapped
        // again. A successful refresh logs out. An error message containing "Unable to resolve
        // host" or "Invalid token" also logs out. Any other message is shown as a toast and
        // restores the button. A null message restores the button without a toast.
        logoutButtonTitle.setText(R.string.settings_profile_button_logout)
        findViewById<RelativeLayout>(R.id.btn_logout).setOnClickListener {
            logoutButtonTitle.setText(R.string.settings_profile_logging_out)
            btn_logout.isEnabled = false

            mainActivityViewModel.refreshData(
                    done = {
                        logout()
                    },
                    error = { throwable ->
                        val message = throwable.message
                        if (message != null) {
                            if (message.contains("Unable to resolve host")
                                    || message.contains("Invalid token")) {
                                logout()
                            } else {
                                val errorMessage = message
                                Toast.makeText(this@MainActivity, errorMessage, Toast.LENGTH_LONG).show()
                                btn_logout.isEnabled = true
                                logoutButtonTitle.setText(R.string.settings_profile_button_logout)
                            }
                        } else {
                            btn_logout.isEnabled = true
                            logoutButtonTitle.setText(R.string.settings_profile_button_logout)
                        }
                    })
        }

        // The user is rebound both when the drawer finishes opening and when a drag starts, so the
        // header already shows current data while it slides in.
        mainActivityView.drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerOpened(drawerView: View) {
                mainActivityView.bindUser(mainActivityViewModel.getCurrentUser())
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerStateChanged(newState: Int) {
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    mainActivityView.bindUser(mainActivityViewModel.getCurrentUser())
                }
            }
        })

        // Header 0 only exists if the layout declares one. Tapping it closes the drawer and opens
        // settings, the same destination as nav_settings.
        if (nav_view.headerCount > 0) {
            val navigationHeader = nav_view.getHeaderView(0)
            navigationHeader?.setOnClickListener {
                mainActivityView.drawerLayout?.closeDrawers()
                startActivity(Intent(this@MainActivity, SettingActivity::class.java))
            }
        }
    }

    private fun observeViewModels() {
        mainActivityViewModel.getFragment().observe(this, Observer {
            mainActivityView.onFragmentChanged()
        })
        // Status changes reach ignoringStateObserver, which drops every value.
        mainActivityViewModel.getStatus().observe(this, ignoringStateObserver)
        mainActivityViewModel.progress.observe(this, Observer { progress ->
            mainActivityView.applySlideOffset(progress ?: 0f)
        })
        vehicleViewModel.bluetoothReady.observe(this, Observer {
            // A missing auto-connect id becomes an empty string, and in that case no vehicle is
            // loaded.
            val selectedVehicle = AppPreferences.instance.getAutoConnectVehicleId(this) ?: ""
            if (selectedVehicle.isNotEmpty()) {
                vehicleViewModel.loadVehicleById(selectedVehicle)
            }
        })
        // A new retry dialog is built and shown on every emission, whatever value was emitted.
        vehicleViewModel.loading.observe(this, Observer {
            val dialog = MessageDialog(this)
            dialog.setTitle(R.string.dlg_failed_to_loaded_title)
            dialog.setMessage(R.string.dlg_failed_to_loaded_msg)
            dialog.setButton(R.string.btn_try_again)
            dialog.show()
        })
        vehicleViewModel.vehicleError.observe(this, Observer {
            // A null error is ignored. An invalid-token status logs out, and every other status
            // goes to ErrorHandler with this activity.
            it?.let { errorRecord ->
                if (errorRecord.status == ResponseCode.InvalidAuthenticationToken.code) {
                    logout()
                } else {
                    ErrorHandler.handleError(this, errorRecord)
                }
            }
        })
        mainActivityViewModel.getLoaded().observe(this, Observer {
            if (it == true) {
                mainActivityView.bindUser(mainActivityViewModel.getCurrentUser())
            }
        })
    }

    /**
     * A single shared object whose onChanged has an empty body, used as the status observer.
     */
    private object ignoringStateObserver : Observer<ViewStatus> {
        override fun onChanged(t: ViewStatus?) {
        }
    }

    private fun subscribeNotifications() {
        // Only these three actions are subscribed. The work is subscribed on the IO scheduler and
        // delivered on the main thread, and the subscription is handed to addDisposable.
        addDisposable(notificationService.observeActions(
                ServerAction.UPDATE_VEHICLES,
                ServerAction.UPDATE_USERS,
                ServerAction.SCHEDULE_UPDATED)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<AppNotification> {
                    override fun accept(data: AppNotification) {
                        // Each notification is handled only inside the syncServerTime callback, so
                        // it runs after that call reports back.
                        syncServerTime(this@MainActivity, {
                            when (data.action) {
                                ServerAction.UPDATE_VEHICLES -> {
                                    homeFragment.observeVehicleLoad()
                                }
                                ServerAction.SCHEDULE_UPDATED -> {
                                    val obj = data.data
                                    // The vehicle id and event name are read from the payload map,
                                    // using the action strings as keys, and cast to nullable
                                    // String. A missing id becomes "" below.
                                    val vehicleId = obj[ServerAction.VEHICLE_ID.action] as String?
                                    val action = obj[ServerAction.EVENT.action] as String?
                                    if(action != ServerAction.SCHEDULE_EXPIRING.action){
                                       // && binds tighter than ||, so the test reads (non-empty
                                       // and STARTED) or ENDED. STARTED or ENDED give false. Null,
                                       // empty or any other event gives true. EXPIRING is filtered
                                       // out earlier and never reaches activateVehicle.
                                       val activate  = when {
                                           !action.isNullOrEmpty() && action == ServerAction.SCHEDULE_STARTED.action || action == ServerAction.SCHEDULE_ENDED.action -> false
                                           else -> true
                                       }
                                        homeFragment.activateVehicle(activate, vehicleId ?: "", action)
                                    }
                                }
                                ServerAction.UPDATE_USERS -> {
                                    homeFragment.collapseBottomSheet()
                                }
                                else -> {}
                            }

                        })

                    }
                }))
    }

    /**
     * The screen view is logged right away, without waiting for the fetch. Only a callback result
     * with the invalid-token status triggers logout.
     */
    fun loadVehicleStatus(vehicleId: String) {
        vehicleStatusPresenter?.fetchVehicle(vehicleId) {
            if (it?.status == ResponseCode.InvalidAuthenticationToken.code) {
                logout()
            }
        }
        logScreenView("vehicle_status_screen")
    }

    private fun setupNavigationView(navigationView: NavigationView) {
        // Home, garage, geofence and notifications are switched by posting a FragmentType.
        // Settings and history start separate activities.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            mainActivityView.uncheckAllMenuItems()
            when (menuItem.itemId) {
                R.id.nav_home ->
                    mainActivityViewModel.postFragment(FragmentType.HOME)
                R.id.nav_garage ->
                    mainActivityViewModel.postFragment(FragmentType.GARANGE)
                R.id.nav_settings -> {
                    startActivity(Intent(this@MainActivity, SettingActivity::class.java))
                }
                R.id.nav_history -> {
                    startActivity(Intent(this@MainActivity, TripHistoryActivity::class.java))
                }
                R.id.nav_geo_fence ->
                    mainActivityViewModel.postFragment(FragmentType.GEOFENCE)
                R.id.nav_notifications ->
                    mainActivityViewModel.postFragment(FragmentType.NOTIFICATIONS)
            }

            // After any choice the drawer closes, the tapped item is unchecked and nav_home is
            // checked again, so Home stays highlighted whatever was picked. Returning true marks
            // the selection as handled.
            mainActivityView.drawerLayout?.closeDrawers()
            menuItem.isChecked = false
            navigationView.menu?.findItem(R.id.nav_home)?.isChecked = true
            true
        }
        mainActivityView.checkFirstMenuItem()
        mainActivityView.enlargeDrawerEdge()
    }

    /**
     * Set only by setupLifecycleListener, which is why every reader checks isInitialized first.
     */
    private lateinit var appForegroundBackgroundListener: ForegroundBackgroundListener
    fun isAppResumedFromBackground() =
            if (::appForegroundBackgroundListener.isInitialized) {
                // This is true only when the listener reports foreground and the "app-starting"
                // preference is false. A missing preference counts as false. For example,
                // foreground true with "app-starting" true gives false.
                appForegroundBackgroundListener.foreground && !PreferenceManager.getDefaultSharedPreferences(this@MainActivity).getBoolean("app-starting", false)
            } else {
                false
            }

    fun updateForegroundState(state: Boolean) {
        // Nothing happens until the listener exists. When it does, the flag is set and
        // "app-starting" is cleared, with apply writing the preference asynchronously.
        if (::appForegroundBackgroundListener.isInitialized) {
            appForegroundBackgroundListener.foreground = state
            PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit().putBoolean("app-starting", false).apply()
        }
    }

    fun logout() {
        // The button is restored on the UI thread, because logout can be reached from refreshData
        // callbacks and notification handlers.
        runOnUiThread {
            btn_logout.isEnabled = true
            logoutButtonTitle.setText(R.string.settings_profile_button_logout)
        }
        mainActivityViewModel.startSync()
        // Start the launch screen in a fresh task, clearing the current back stack
        startLaunchActivity(this, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The event is logged after the launch activity has been started.
        logEvent(this, "logged_out")
    }

    companion object {
        private fun reserved(value: Int) { }

        fun setCurrentPage(value: Int) { reserved(value) }
    }
}
