/*
 * Shows the user's vehicles in a pager, with a bottom sheet for the vehicle on the current page,
 * all driven by the activity's VehicleViewModel. onViewCreated builds the pager holder and the
 * bottom sheet, then observeViewModel takes the view model from MainActivity and subscribes to its
 * LiveData, so the vehicleViewModel field is set only when the fragment sits in a MainActivity.
 * Vehicle lists flow from the view model into the adapter and updateVehicleList, which picks the
 * page from a pending VIN, a saved vehicle id or the last position. Location and Bluetooth prompts
 * return through onActivityResult. Two local broadcasts registered between onResume and onPause
 * move the bottom sheet and report the page.
 */
package sg.qi.slick.page.main.home

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationSettingsStatusCodes
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.frag_home.*
import sg.qi.slick.R
import sg.qi.slick.page.main.MainActivity
import unnamed.AppLogger
import unnamed.AppPreferences
import unnamed.AuthToken
import unnamed.AuthTokenListener
import unnamed.StatusMessage
import unnamed.ConfirmDialog
import unnamed.DialogData
import unnamed.ErrorHandler
import unnamed.ErrorRecord
import unnamed.KeyStatus
import unnamed.LastLocationProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcastManagerHelper
import unnamed.MessageDialog
import unnamed.ResponseCode
import unnamed.VehicleViewState
import unnamed.ServerAction
import unnamed.SlickManager
import unnamed.Vehicle
import unnamed.VehicleAction
import unnamed.VehicleBottomSheet
import unnamed.VehiclePagerAdapter
import unnamed.VehiclePagerHolder
import unnamed.VehicleViewModel
import unnamed.singleScheduler
import unnamed.getKeyStatus
import unnamed.isNetworkAvailable
import unnamed.logEvent
import unnamed.startLaunchActivity
import unnamed.syncServerTime

/**
 * Acts as an AuthTokenListener once registerListener hands this fragment to SlickManager, so new
 * tokens reach the view model.
 */
class HomeFragment : Fragment(),AuthTokenListener{

    private lateinit var adapter : VehiclePagerAdapter
    private lateinit var homeFragmentView : VehiclePagerHolder
    private lateinit var bottomSheetView: VehicleBottomSheet
    /**
     * Stays true until a list contains the saved vehicle id, so the saved selection is applied
     * once and later list updates don't move the pager back to it.
     */
    private var autoSelectPending = true
    private lateinit var vehicleViewModel : VehicleViewModel
    /**
     * Set only when the view is restored with an UPDATE_VEHICLE_STATE action argument, and used by
     * the next updateVehicleList call.
     */
    private var pendingVehicleVin: String? = null
    /**
     * Index of the vehicle in the bottom sheet. It is updated by VIN or id matches and by position
     * broadcasts, and clamped when a shorter list arrives.
     */
    private var mCurrentVehiclePosition = 0


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_home,container,false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view model's subscriptions and the bottom sheet's shared-driver state along
        // with the fragment.
        vehicleViewModel.clearDisposables()
        bottomSheetView.resetSharedDrivers()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val uiThreadHandler = Handler()
        homeFragmentView = VehiclePagerHolder(view)
        bottomSheetView = VehicleBottomSheet(view)

        // Arguments are read only when state is being restored, so a VIN sent with the
        // UPDATE_VEHICLE_STATE action is kept across recreation.
        savedInstanceState?.let {
            if (arguments?.getString("action", null) == ServerAction.UPDATE_VEHICLE_STATE.action) {
                pendingVehicleVin = arguments?.getString("vehicleVin", null)
            }
        }

        // The adapter must be bound before observeViewModel, because the vehicleList observer
        // calls adapter.setVehicles.
        setupVehicleAdapter()

        observeViewModel()
        // Runs after observeViewModel because the fetch path uses the vehicleViewModel field that
        // observeViewModel assigns.
        checkLocationEnabled()
        registerListener()

    }

    override fun onResume() {
        super.onResume()
        (context as? MainActivity)?.let {

            // Vehicles are refetched with refresh false, which skips the auto-connect reload, only
            // after the activity reports a return from the background and the network is up.
            if (it.isAppResumedFromBackground()) {
                it.updateForegroundState(false)
                if (isNetworkAvailable(it)) {
                    fetchVehiclesAndSubscribe(false)
                }
            }
            // The paging lock is read again on every resume, whatever the background check
            // decides.
            updateLockState()

            // Paired with unregisterReceivers in onPause, so the broadcasts only act while the
            // fragment is resumed.
            registerReceivers(it)
        }
    }

    override fun onPause() {
        super.onPause()
        unregisterReceivers()
    }

    /**
     * Posts the vehicle to the activity's view model only for a non-empty id that passes
     * isVehicleEligible. The cast expects the context to be a MainActivity.
     */
    private fun selectVehicle(context:Context?,vehicle: Vehicle) {
        if (context != null && vehicle.id.isNotEmpty() && isVehicleEligible(context,vehicle)) {
            (context as MainActivity).mainActivityViewModel.postVehicleEvent(vehicle)
        }
    }

    private fun isVehicleEligible(context: Context, vehicle: Vehicle): Boolean {
        // Owned vehicles and vehicles with an empty schedule list need no further check
        if (vehicle.isOwned()) {
            return true
        }
        val schedules = vehicle.schedules
        if (schedules != null && schedules.isEmpty()) {
            return true
        }
        // Otherwise the vehicle needs an ACTIVE or GRACE_PERIOD schedule and a valid key. A null
        // schedule list reaches this line, and hasActivePlan then returns false.
        return hasActivePlan(context, vehicle) && vehicleViewModel.hasValidKey(vehicle)
    }

    /**
     * Always refreshes the status for the id and VIN. With loadDetails it also fetches the full
     * vehicle, sends failures to handleVehicleError and collapses the sheet.
     */
    fun activateVehicle(loadDetails: Boolean, vehicleId: String, vin: String?) {

         vehicleViewModel.refreshVehicleStatus(vehicleId, vin)
        if (loadDetails) {

            vehicleViewModel.fetchVehicle(vehicleId) { handleVehicleError(it) }
            collapseBottomSheet()

        }
    }



    /**
     * Three steps run in order, and a later match wins: the pending VIN, then the saved
     * auto-connect id, then the sheet shows the vehicle at the resulting position.
     */
    private fun updateVehicleList(vehicles: List<Vehicle>) {

        (activity as? MainActivity)?.let { mainActivity ->
            pendingVehicleVin?.let { vin ->
                vehicles.forEachIndexed { index, vehicle ->
                    if (vehicle.vin == vin) {
                        homeFragmentView.setCurrentPage(index)
                        mainActivity.loadVehicleStatus(vehicle.id)
                        mCurrentVehiclePosition = index
                    }
                }
                // Cleared after one pass, matched or not, so later list updates cannot jump back
                // to this VIN.
                pendingVehicleVin = null
            }

            if (autoSelectPending) {
                var pendingVehicleId = AppPreferences.instance.getAutoConnectVehicleId(mainActivity)
                // An empty or missing auto-connect id falls back to the last connected vehicle id.
                if (pendingVehicleId.isNullOrEmpty()) {
                    pendingVehicleId = AppPreferences.instance.getConnectedVehicleId(mainActivity)
                }
                vehicles.forEachIndexed { index, vehicle ->
                    if (vehicle.id == pendingVehicleId) {
                        homeFragmentView.setCurrentPage(index)
                        mCurrentVehiclePosition = index
                        // If no vehicle matches, the flag stays set and the next list tries again.
                        autoSelectPending = false
                    }
                }
            }

            if (vehicles.isNotEmpty()) {
                // Example: if position 4 came from an earlier list of 5 and the new list holds 3
                // vehicles, the position is clamped to 2 before indexing.
                if (mCurrentVehiclePosition >= vehicles.size) {
                    mCurrentVehiclePosition = vehicles.size - 1
                }
                val vehicle = vehicles[mCurrentVehiclePosition]
                bottomSheetView.showVehicle(vehicle, childFragmentManager)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful location settings result marks Bluetooth ready. A successful Bluetooth
        // enable replays the stored current vehicle as an Updated action. Other results are
        // ignored.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode== Activity.RESULT_OK){
            vehicleViewModel.setBluetoothReady()
        }else if (resultCode == Activity.RESULT_OK && requestCode == BLUETOOTH_REQUEST_CODE ){
            val vehicle = AppPreferences.currentVehicle
            vehicle?.let { vehicleViewModel.handleAction(VehicleAction.Updated(it)) }
        }
    }

    private fun setupVehicleAdapter() {
        adapter = VehiclePagerAdapter(this.childFragmentManager)
        homeFragmentView.bindAdapter(adapter)
        homeFragmentView.setupPager()
        homeFragmentView.getCurrentPage()
        // A click on the empty state opens the support email chooser in addVehicle.
        homeFragmentView.setEmptyClickListener(::addVehicle)
    }



  private fun setUpVehicleBottomSheetDelegate(context: Context) {
       // Vehicle status is refreshed only after the server time sync completes.
       syncServerTime(context) {
           vehicleViewModel.refreshVehicleStatus()
       }
    }

    @SuppressLint("CheckResult")
    private fun fetchVehiclesAndSubscribe(refresh: Boolean) {
        (activity as? MainActivity)?.let {baseActivity ->
           baseActivity.addDisposable(vehicleViewModel.fetchVehicles {
                activity?.runOnUiThread{
                    if (it.isEmpty()){
                        noVehicles.visibility = View.VISIBLE
                        progressBarLayout.visibility = View.GONE
                    }
                }
            }.subscribeOn(singleScheduler).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {response ->
                        (activity as? MainActivity)?.let {mainActivity->
                            if (response.isSuccess){
                                // On success during a login with refresh set, the auto-connect
                                // vehicle is loaded before the user.
                                if (refresh && AppPreferences.instance.isUserLoggingIn(mainActivity)){
                                    val vehicleID = AppPreferences.instance.getAutoConnectVehicleId(mainActivity)
                                    vehicleViewModel.loadVehicleById(vehicleID)
                                }
                                mainActivity.mainActivityViewModel?.loadUser()

                            }else if (response.data is ErrorRecord){
                                handleVehicleError(response.data as ErrorRecord)

                            }else {
                                progressBarLayout.visibility = View.GONE
                                // Any failure payload that isn't an ErrorRecord is cast to
                                // StatusMessage and shown as a message.
                                ErrorHandler.showMessage(mainActivity, (response.data as StatusMessage).message)
                            }
                            // Runs after every response branch, success or failure.
                            AppPreferences.instance.setUserLoggingIn(mainActivity,true)
                        }

                    }, Consumer {
                        // Stream errors are logged and change no view.
                        AppLogger.logError(it, it.localizedMessage)
                    }))
        }
    }



    /**
     * The progress bar is hidden in both branches. An InvalidAuthenticationToken status starts
     * sync, logs logged_out, shows a toast and restarts the launch activity in a new, cleared
     * task.
     */
    private fun handleVehicleError(error: ErrorRecord) {
        (activity)?.let { activity->
            progressBarLayout.visibility = View.GONE
            if (error.status == ResponseCode.InvalidAuthenticationToken.code) {
                (activity as MainActivity).mainActivityViewModel.startSync()
                logEvent(activity, "logged_out")
                activity.runOnUiThread {
                    Toast.makeText(activity,R.string.login_expire, Toast.LENGTH_SHORT).show()
                    startLaunchActivity(activity, Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            }else{
                ErrorHandler.showError(activity, error)

            }
        }
    }

    /**
     * The new token is passed straight to the view model.
     */
    override fun onAuthTokenChanged(token: AuthToken) {
        vehicleViewModel.saveToken(token)
    }

    /**
     * Returns true when any schedule's key status is ACTIVE or GRACE_PERIOD, and false for null or
     * empty schedules. Once isValid is set it stays true, so schedule order doesn't change the
     * result.
     */
    private fun hasActivePlan(context: Context, it: Vehicle): Boolean {
        var isValid = false
        it.schedules?.forEach { schedule ->
           val status = getKeyStatus(context, schedule)
            if (status == KeyStatus.ACTIVE || status == KeyStatus.GRACE_PERIOD){
                isValid = true
                return@forEach
            }
        }
        return isValid
    }

    /**
     * If the activity isn't a MainActivity, nothing is observed and vehicleViewModel stays unset.
     * Observers use viewLifecycleOwner so they detach with the view. loadVehicles is called last,
     * after every observer is registered.
     */
    private fun observeViewModel() {
        (activity as? MainActivity)?.let{ mainActivity ->
           vehicleViewModel = mainActivity.vehicleViewModel

            vehicleViewModel.viewState.observe(viewLifecycleOwner) {
                handleNavigationEvent(it)
            }

            // Each selected vehicle goes to selectVehicle only after the server time sync.
            vehicleViewModel.selectedVehicle.observe(viewLifecycleOwner) {
                it?.let { vehicle ->
                    syncServerTime(mainActivity) { selectVehicle(mainActivity, vehicle) }
                }
            }
            vehicleViewModel.vehicleList.observe(viewLifecycleOwner) {
                it?.let {
                    adapter.setVehicles(it)
                    homeFragmentView.setOffscreenLimit(it.size)
                    updateVehicleList(it)
                    // An empty list leaves the progress and empty views as the fetch callbacks set
                    // them.
                    if (it.isNotEmpty()) {
                        progressBarLayout.visibility = View.GONE

                        noVehicles.visibility = View.GONE

                    }
                }
            }

            vehicleViewModel.activeKey.observe(viewLifecycleOwner) {
                bottomSheetView.applyDriverFilter(it) {
                    // The sheet expands 500 ms after the driver filter is applied, on the main
                    // thread. The timer is held in the activity's disposables.
                    mainActivity.addDisposable(Completable.timer(500,TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(Action {
                        bottomSheetView.expandSheet()
                    }))
                }
            }

            vehicleViewModel.pendingKey.observe(viewLifecycleOwner) {
                bottomSheetView.expandSheet()
            }

            mainActivity.mainActivityViewModel.progress.observe(viewLifecycleOwner) {
                // Null progress counts as 0, giving alpha 1. A progress of 0.25 gives alpha 0.75.
                // The paging lock follows the same value.
                homeFragmentView.setPagerAlpha(1 - (it ?: 0f))
                updateLockState()
            }
            mainActivity.mainActivityViewModel.getDialog().observe(viewLifecycleOwner) {
                it?.let {
                    when(it){
                        // Dialog values other than COLLAPSED and EXPANDED are ignored.
                        DialogData.COLLAPSED -> bottomSheetView.collapseSheet()
                        DialogData.EXPANDED -> bottomSheetView.expandSheet()
                        else -> {}
                    }
                }
            }

            mainActivity.let {
                setUpVehicleBottomSheetDelegate(it)
            }
            vehicleViewModel.loadVehicles()
        }
    }

    /**
     * Reload path: an empty list shows the empty state on the UI thread and errors go to
     * handleVehicleError. It never touches the progress bar for a non-empty list.
     */
    fun observeVehicleLoad() {
        vehicleViewModel.fetchAndNotify({
            (activity)?.runOnUiThread{
                if (it.isEmpty()){
                    noVehicles.visibility = View.VISIBLE
                }
            }
        }, { handleVehicleError(it) })
    }

    private fun handleNavigationEvent(event: VehicleViewState) {
        // LoadingState starts the location settings check. FlagState carries whether Bluetooth is
        // enabled.
        when(event){
            is VehicleViewState.LoadingState -> context?.let { requestLocationSettings(it) }
            is VehicleViewState.FlagState -> context?.let {handleBluetoothResult(it, event.value) }
            else -> {}
        }
    }


    fun collapseBottomSheet() {
        // Checked because this public method can be called before onViewCreated sets the field.
        if (::bottomSheetView.isInitialized) {
            bottomSheetView.collapseSheet()
        }
    }

    private fun requestLocationSettings(d: Context) {
        // Runs only on API 28 (P) and above. Success resets the view model. RESOLUTION_REQUIRED
        // opens the system dialog from the MainActivity with REQUEST_CHECK_SETTINGS.
        // SETTINGS_CHANGE_UNAVAILABLE is only logged, and other status codes are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LastLocationProvider.LocationSettingsInstance
                    .checkSettings(d) { p0 ->
                        try {
                            val response = p0?.getResult(ApiException::class.java)
                            vehicleViewModel.handleAction(VehicleAction.Reset)
                        } catch (exception: ApiException) {
                            when (exception.statusCode) {
                                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                    AppLogger.log("LocationService Location settings are inadequate, and cannot be fixed here. Dialog not created.")
                                }

                                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                                    AppLogger.log("LocationService location settings are not satisfied. Show the user a dialog to upgrade location settings ")
                                    try {
                                        val resolvable = exception as ResolvableApiException
                                        resolvable.startResolutionForResult(d as MainActivity, REQUEST_CHECK_SETTINGS)

                                    } catch (e: IntentSender.SendIntentException) {
                                        // Ignore the error.
                                    } catch (e: ClassCastException) {
                                    }

                                }
                            }
                        }
                    }
        }
    }

    private fun handleBluetoothResult(context: Context, isEnable: Boolean) {
        // When Bluetooth is on, the stored vehicle is replayed once and then cleared, so a later
        // flag doesn't repeat it. When it is off, the confirm dialog starts the system enable
        // request, whose result comes back under BLUETOOTH_REQUEST_CODE.
        if (isEnable) {
            val vehicle = AppPreferences.currentVehicle
            vehicle?.let {
                vehicleViewModel.handleAction(VehicleAction.Updated(it))
                AppPreferences.currentVehicle = null
            }
        }else{
            ConfirmDialog(context){startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BLUETOOTH_REQUEST_CODE)}.show()
        }
    }

    private fun registerReceivers(context: Context) {
        // Listens for CURRENT_VEHICLE_CHANGED and SLICK_CURRENT_PAGE_REQUIREMENT on the app-local
        // broadcast bus.
        LocalBroadcastManagerHelper.getInstance(context).registerReceiver(
                mCurrentVehicleChanged, IntentFilter("CURRENT_VEHICLE_CHANGED"))
        LocalBroadcastManagerHelper.getInstance(context).registerReceiver(
                mPageChangeReceiver, IntentFilter("SLICK_CURRENT_PAGE_REQUIREMENT"))
    }

    private fun unregisterReceivers() {
        // A null context skips unregistering.
        context?.let { LocalBroadcastManagerHelper.getInstance(it).unregisterReceiver(mCurrentVehicleChanged) }
        context?.let { LocalBroadcastManagerHelper.getInstance(it).unregisterReceiver(mPageChangeReceiver) }
    }

    private val mCurrentVehicleChanged = object: BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            if (::bottomSheetView.isInitialized) {
                // The position extra defaults to 0, and a null intent also gives 0. The adapter's
                // vehicle at that index is then shown.
                mCurrentVehiclePosition = p1?.getIntExtra("position",0) ?:0
                val vehicle = adapter.vehicles[mCurrentVehiclePosition]
                bottomSheetView.showVehicle(vehicle)
            }
        }
    }

     /**
      * Opens an email chooser addressed to support with a fixed subject about adding cars.
      */
     private fun addVehicle() {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.type = "message/rfc822"
        emailIntent.data = Uri.parse("mailto:support@company.example")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, "support@company.example")
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Add cars to my account")
        startActivity(Intent.createChooser(emailIntent, "Send email..."))
    }

     private val mPageChangeReceiver = object: BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            // Answers a page request by passing the pager's current page to
            // MainActivity.setCurrentPage.
            homeFragmentView.getCurrentPage().apply { MainActivity.setCurrentPage(this) }
        }
    }

    private fun checkLocationEnabled(){
        // Only network availability is checked. Online, the first fetch runs with refresh true.
        // Offline, an error dialog appears and the progress bar is hidden.
        if (isNetworkAvailable(context)){
            fetchVehiclesAndSubscribe(true)
        }else{
            (activity)?.apply {
                MessageDialog(this).apply {
                    setTitle(R.string.error_no_network)
                    setMessage(R.string.error_network_offline)
                    setButton(R.string.ok)
                }.show()
            }
            progressBarLayout.visibility = View.GONE
        }


    }

    private fun updateLockState() {
        // Paging is disabled while progress is above 0. Null progress or a missing MainActivity
        // counts as 0, which leaves paging enabled.
        val progress = ((activity as? MainActivity)?.mainActivityViewModel?.progress?.value ?: 0f) > 0f
        homeFragmentView.setPagingEnabled(!progress)
    }

    private fun registerListener() {
        SlickManager.setCallback(this)
    }

    companion object {
        /**
         * Request codes matched in onActivityResult for the location settings and Bluetooth enable
         * results.
         */
        private const val REQUEST_CHECK_SETTINGS = 444
        private const val BLUETOOTH_REQUEST_CODE = 2222
    }

}
