/*
 * Shows the driver list for one vehicle and handles calling, adding, deleting and opening access
 * settings for its drivers. The vehicle comes from the fragment arguments, and DriversViewModel
 * supplies the drivers plus busy, loaded and selected-driver state through LiveData. Observers set
 * up in onViewCreated push that state into DriversView. Every change that alters drivers,
 * including the return from ControlAccessActivity, reloads the list through setVehicle. An invalid
 * authentication token sends the user through logout instead of showing an error.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.controlaccess.ControlAccessActivity
import sg.qi.slick.page.main.MainActivity

class DriversFragment : Fragment() {
    /**
     * Created in onViewCreated; the list setup and every observer use it, so it must exist before
     * either runs.
     */
    lateinit var sharedDriversFragmentView: DriversView
    private var vehicle: Vehicle? = null
    private var headerAction: (() -> Unit)? = null
    private var loading: Boolean = false
    private var progress: Float = 0f
    private var actionCallback: (() -> Unit)? = null
    /**
     * Stays 0 unless setListHeight runs before the view is created; setUpList reads it only once.
     */
    private var listHeight: Int = 0
    private var viewModel: DriversViewModel? = null
    private var rootView: View? = null
    private val requestCode = 1019

    /**
     * The title is hidden when progress is 0, the list is empty, or loading is false. Otherwise
     * its alpha follows progress: with progress 0.4, three drivers and loading true, the title is
     * visible at alpha 0.4. A negative progress with data present leaves visibility as it was.
     */
    private fun updateVisibility() {
        val size = viewModel?.drivers?.value?.size ?: 0

        if (progress == 0.0f || size == 0 || !loading) {
            sharedDriversFragmentView.setTitleVisibility(View.INVISIBLE)
            return
        }

        if (progress > 0.0f) {
            sharedDriversFragmentView.setTitleVisibility(View.VISIBLE)
            sharedDriversFragmentView.setTitleAlpha(progress)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the drivers after any returning activity, whatever the request or result code,
        // so changes made in ControlAccessActivity show up.
        setVehicle(vehicle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps the first inflated view and returns it again when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_drivers, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast to a non-null Vehicle throws when the argument is missing, so callers must put
        // a Vehicle under this key.
        vehicle = arguments?.getSerializable("Vehicle") as Vehicle
        sharedDriversFragmentView = DriversView(view)
        // setUpList runs before viewModel is assigned; its listeners read viewModel only when
        // clicked. subscribeErrors needs the view model, so it comes last.
        setUpList()
        setUpViewModel()
        subscribeErrors()
        viewModel?.setBusy(false)
    }

    fun setUpViewModel() {
        val application = activity!!.application
        viewModel = ViewModelProviders.of(this, AppViewModelFactory.getOrCreate(application as SlickApp)).get(DriversViewModel::class.java)
        viewModel?.busy?.observe(viewLifecycleOwner, Observer { b -> sharedDriversFragmentView.setFilterActive(b!!) })
        viewModel?.drivers?.observe(viewLifecycleOwner, Observer { list ->
            sharedDriversFragmentView.updateItems(list)
            // A non-empty list clears busy and shows the title, but the updateVisibility call that
            // follows can hide it again.
            if (list != null && list.size > 0) {
                viewModel?.setBusy(false)
                sharedDriversFragmentView.setTitleVisibility(View.VISIBLE)
            }

            updateVisibility()
        })
        viewModel?.loaded?.observe(viewLifecycleOwner, Observer { b ->
            loading = b ?: false
            updateLoadingState()
        })
        val mainActivity = activity as? MainActivity
        // Progress only comes from a hosting MainActivity; under any other activity it stays 0, so
        // the title stays hidden.
        mainActivity?.mainActivityViewModel?.progress?.observe(viewLifecycleOwner, Observer { f ->
            progress = f ?: 0f
            updateVisibility()
        })
        viewModel?.selectedDriver?.observe(viewLifecycleOwner, Observer { driver ->
            openControlAccess(driver)
            actionCallback?.invoke()
        })
    }

    /**
     * Called before opening the access screen so the busy filter and the view model's
     * subscriptions are cleared.
     */
    fun clearSelection() {
        viewModel?.setBusy(false)
        viewModel?.disposeAll()
    }

    fun subscribeErrors() {
        // Without a network nothing is fetched, so no error is reported either.
        if (Analytics.isNetworkAvailable(activity)) {
            loadDrivers { e ->
                if (e.code == ResponseCode.InvalidAuthenticationToken.code) {
                    val mainActivity = activity as? MainActivity
                    mainActivity?.logout()
                } else {
                    ErrorHandler.showError(activity, e)
                }
            }
        }
    }

    /**
     * Starts a sync and logs the event. It then shows the toast and relaunches on the UI thread
     * with flags that clear the task stack, because it is reached from network callbacks.
     */
    private fun logout() {
        val act = activity
        if (act != null) {
            (act as MainActivity).mainActivityViewModel.startSync()
            Analytics.logEvent(act, "logged_out")
            act.runOnUiThread {
                Toast.makeText(act, R.string.error_token_invalid, Toast.LENGTH_SHORT).show()
                Analytics.startLaunchActivity(act, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }
    }

    fun updateLoadingState() {
        if (loading) {
            sharedDriversFragmentView.showMessage()
        } else {
            sharedDriversFragmentView.hideTitleAndMessage()
        }
    }

    private fun setUpList() {
        // The height given to each item is the list height minus the control row, mini FAB and big
        // header. For example, 1200 − (56 + 40 + 120) = 984.
        val itemsHeight = listHeight - (resources.getDimension(R.dimen.list_item_control_height).toInt() + resources.getDimension(R.dimen.mini_fab_height).toInt() + resources.getDimension(R.dimen.big_header_height).toInt())
        // One span, vertical, not reversed.
        val mgr = GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false)
        val cxt = activity?.applicationContext
        // The adapter's three callbacks are, in order, dial the driver, confirm deletion, and open
        // access control.
        sharedDriversFragmentView.setUp(mgr, DriverListAdapter(cxt, itemsHeight, { driver ->
            val number = driver?.phone
            // A null driver or a blank phone number shows a warning toast instead of dialing.
            if (number.isNullOrEmpty()) {
                Toast.makeText(activity, getString(R.string.phone_may_be_invalid), Toast.LENGTH_SHORT).show()
            } else {
                try {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
                    startActivity(intent)
                    Analytics.logEvent(activity as MainActivity, "driver_deleted")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.reportThrowable(e)
                }
            }
        }, { driver ->
            showDeleteDialog(driver)
        }, { driver ->
            openControlAccess(driver)
        }))
        val divider = DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL)
        val d = ContextCompat.getDrawable(activity!!, R.drawable.generic_divider_bg)!!
        divider.setDrawable(d)
        sharedDriversFragmentView.addDecoration(divider)
        view!!.findViewById<AppCompatTextView>(R.id.btn_actions).setOnClickListener {
            viewModel?.toggleBusy()
        }

        view!!.findViewById<AppCompatTextView>(R.id.btn_add_driver).setOnClickListener {
            // Adding is possible only when the vehicle has a VIN; otherwise the click does
            // nothing.
            val vin = vehicle?.vin
            if (vin != null) {
                val fragment = AddDriverDialogFragment()
                fragment.setOnAddDriver { driver ->
                    fragment.setLoading(true)
                    val model = viewModel
                    if (model != null) {
                        val email = driver.email
                        // Falls back to an empty company id when the vehicle has none.
                        val companyId = vehicle?.id ?: ""
                        model.addDriver(vin, email, companyId, {
                            fragment.setLoading(false)
                            fragment.dismissAllowingStateLoss()
                            // The reload through setVehicle keeps the list in step with the driver
                            // just added.
                            setVehicle(vehicle)
                            // The toast and analytics run only while the fragment is still
                            // attached.
                            val context = context
                            if (context != null) {
                                Toast.makeText(context, R.string.driver_has_been_added, Toast.LENGTH_SHORT).show()
                                Analytics.logEvent(context, "driver_added")
                            }
                        }, { responseWrapper ->
                            fragment.setLoading(false)
                            fragment.dismissAllowingStateLoss()
                            val o = responseWrapper.body
                            // Only error bodies of type ErrorRecord are reported; any other
                            // failure body just closes the dialog.
                            val error = o as? ErrorRecord
                            if (error != null) {
                                if (error.code == ResponseCode.InvalidAuthenticationToken.code) {
                                    logout()
                                } else {
                                    ErrorHandler.showError(context, error)
                                }
                            }
                        })
                    }
                }
                // Shown with childFragmentManager, so the dialog belongs to this fragment.
                fragment.show(childFragmentManager, "")
            }
        }
        val small_header = view!!.findViewById<LinearLayout>(R.id.big_header)
        small_header.setOnClickListener {
            headerAction?.invoke()
        }
    }

    /**
     * Must be called before onViewCreated to affect item heights.
     */
    fun setListHeight(height: Int) {
        listHeight = height
    }

    fun openControlAccess(driver: Driver?) {
        clearSelection()
        val intent = Intent(activity, ControlAccessActivity::class.java)
        intent.putExtra("Driver", driver)
        intent.putExtra("Vehicle", vehicle)
        // Uses request code 1019. onActivityResult reloads on any return.
        startActivityForResult(intent, requestCode)
    }

    fun setHeaderAction(act: (() -> Unit)?) {
        headerAction = act
    }

    /**
     * Selects the schedule's driver by id, or null when there is none. The selectedDriver observer
     * then opens ControlAccessActivity and runs the callback. Nothing happens before the view
     * model exists.
     */
    fun setFilter(sk: KeySchedule?, callback: (() -> Unit)?) {
        actionCallback = callback
        val model = viewModel
        if (model != null) {
            val s = sk?.driver?.id
            model.selectDriver(s)
        }
    }

    fun setVehicle(data: Vehicle?) {
        vehicle = data
        // A null vehicle is stored but triggers no load.
        if (data != null) {
            viewModel?.loadDrivers(data)
        }
    }

    /**
     * Does nothing until both a vehicle and the view model exist.
     */
    fun loadDrivers(onError: ((ErrorRecord) -> Unit)?) {
        val current = vehicle
        if (current != null) {
            val model = viewModel
            if (model != null) {
                model.fetchDevice(current) { wrapper ->
                    val size = viewModel?.drivers?.value?.size ?: 0

                    // The server message appears only when no drivers are shown yet, so an
                    // existing list isn't covered by a message. onError is still called for every
                    // callback.
                    if (size == 0 && !TextUtils.isEmpty(wrapper.message)) {
                        val mainActivity = activity as? MainActivity
                        if (mainActivity != null) {
                            ErrorHandler.showErrorMessage(mainActivity, wrapper.message)
                        }
                    }

                    onError?.invoke(wrapper)
                }
            }
        }
    }

    /**
     * The dialog needs an attached activity. Deletion needs a VIN, just as adding does.
     */
    fun showDeleteDialog(driver: Driver) {
        val act = activity
        if (act != null) {
            val email = driver.email
            val dialog = ConfirmDeleteDialog(act, email)
            dialog.setOnDelete {
                dialog.setDeleting(true)
                val vin = vehicle?.vin
                if (vin != null) {
                    val model = viewModel
                    if (model != null) {
                        val companyId = vehicle?.id ?: ""
                        // An empty company id is sent when the vehicle has none, as when adding.
                        model.deleteDriver(vin, companyId, driver, {
                            dialog.setDeleting(false)
                            dialog.dismiss()
                            // On success the list is reloaded and the event logged; the cast to
                            // MainActivity throws under any other host.
                            setVehicle(vehicle)
                            Analytics.logEvent(activity as MainActivity, "driver_deleted")
                        }, { responseWrapper ->
                            dialog.setDeleting(false)
                            dialog.dismiss()
                            val o = responseWrapper.body
                            val error = o as? ErrorRecord
                            if (error != null) {
                                // An invalid token logs the user out; other ErrorRecord failures
                                // are shown, and other bodies are ignored.
                                if (error.code == ResponseCode.InvalidAuthenticationToken.code) {
                                    logout()
                                } else {
                                    ErrorHandler.showError(context, error)
                                }
                            }
                        })
                    }
                }
            }
            dialog.show()
        }
    }
}
