/*
 * Shows one vehicle's key schedules for a driver and lets the user refresh, add, edit or delete
 * them. The Driver and Vehicle come in as intent extras. The list is first drawn from the driver's
 * own schedules, then replaced by whatever DriverKeyViewModel.keySchedules emits after fetchKeys.
 * Fetches happen on create, on swipe-to-refresh and on each SCHEDULE_UPDATED server push, and each
 * one waits for syncServerTime to finish first. Add, update and delete go through a
 * KeyScheduleDialogFragment that shows progress while the view model works, and every failure is
 * routed to handleError.
 */
package sg.qi.slick.page.controlaccess

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.base.BaseNotificationActivity
import unnamed.AppViewModelFactory
import unnamed.Driver
import unnamed.DriverKeyViewModel
import unnamed.ErrorCode
import unnamed.ErrorHandler
import unnamed.ErrorRecord
import unnamed.KeySchedule
import unnamed.KeyScheduleDialogFragment
import unnamed.KeyStatus
import unnamed.ScheduleAdapter
import unnamed.ServerAction
import unnamed.Vehicle
import unnamed.getKeyStatus
import unnamed.isNetworkAvailable
import unnamed.logEvent
import unnamed.sortSchedules
import unnamed.startLaunchActivity
import unnamed.syncServerTime

class ControlAccessActivity : BaseNotificationActivity() {

    lateinit var mViewModel: DriverKeyViewModel
    lateinit var mDriver: Driver
    lateinit var mVehicle: Vehicle
    lateinit var mAdapter: ScheduleAdapter

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.no_transition)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter animation plays only on first creation, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null)
            overridePendingTransition(R.anim.new_activity, R.anim.activity_exit)

        // Both casts are non-null, so a missing or wrongly typed "Driver" or "Vehicle" extra
        // throws here and the screen cannot open.
        mDriver = intent?.extras?.getSerializable("Driver") as Driver
        mVehicle = intent?.extras?.getSerializable("Vehicle") as Vehicle

        setContentView(R.layout.activity_control_access)
        // initViews must run before observeViewModel, the click listeners and requestAccess,
        // because it assigns the lateinit mViewModel and mAdapter that they use.
        initViews()
        subscribeNotifications()
        observeViewModel()
        setupClickListeners()
        requestAccess()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view model's Rx subscriptions together with the screen.
        mViewModel.clearDisposables()
    }

    private fun observeViewModel() {
        mViewModel.keySchedules.observe(this, Observer<List<KeySchedule>> {
            showKeySchedules(ArrayList(it))
        })

        mViewModel.loading.observe(this, Observer<Boolean> {
            it?.let { isLoading ->
                val wasReloading = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
                if (wasReloading && !isLoading)
                    findViewById<RecyclerView>(R.id.rv_key_schedules).smoothScrollToPosition(0)
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = isLoading
            }
        })
    }

    private fun requestAccess() {
        // With no network, only a toast is shown and nothing is fetched.
        if (isNetworkAvailable(this)) {
            syncServerTime(this){
                // fetchKeys runs only after the server time sync calls back, and its error
                // callback passes an ErrorRecord to handleError.
                mViewModel.fetchKeys(mVehicle, mDriver) {
                    handleError(it)
                }
            }
        }
        else
            Toast.makeText(this@ControlAccessActivity, R.string.no_internet
                    , Toast.LENGTH_LONG).show()
    }

    private fun subscribeNotifications() {
        // Each SCHEDULE_UPDATED notification triggers a full refetch on the main thread.
        // addDisposable ties the subscription to this activity's lifetime.
        addDisposable(
            notificationService.observeActions(ServerAction.SCHEDULE_UPDATED)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requestAccess()
                }
        )
    }

    private fun initViews() {
        mViewModel = ViewModelProviders.of(this,
            AppViewModelFactory.getOrCreate(application as SlickApp)).get(DriverKeyViewModel::class.java)
        // Ownership decides how the adapter shows rows, and row taps are routed to
        // onScheduleClicked.
        mAdapter = ScheduleAdapter(this, mVehicle.isOwned()) {
            onScheduleClicked(it)
        }
        findViewById<RecyclerView>(R.id.rv_key_schedules).layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_key_schedules).adapter = mAdapter

        // The sorted list is written back into mDriver, so later view model calls that receive
        // mDriver see the same order. It is drawn at once, before any fetch returns.
        val schedules = sortSchedules(this, mDriver.schedules, mViewModel.hasOtaKey(mVehicle.otaId))
        mDriver.schedules = schedules
        showKeySchedules(schedules)

        // An ARGB colour literal; toInt is needed because the literal is a Long.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(0xFF7BACD5.toInt())
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            requestAccess()
        }
    }

    private fun setupClickListeners() {
        findViewById<AppCompatImageView>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatTextView>(R.id.btn_add_keyschedule).setOnClickListener {
            val d = KeyScheduleDialogFragment()
            // Success and failure both clear the progress state and dismiss the dialog.
            // dismissAllowingStateLoss avoids an exception if the callback arrives after state is
            // saved. Failure data that is not an ErrorRecord is dropped without any message.
            d.onAddKeySchedule = { keySchedule ->
                d.updateButtons(progress = true)
                mViewModel.addKey(mVehicle, mDriver, keySchedule, {
                    d.updateButtons(progress = false)
                    d.dismissAllowingStateLoss()
                    logEvent(this, "key_schedule_added")
                }, {
                    d.updateButtons(progress = false)
                    d.dismissAllowingStateLoss()
                    (it.data as? ErrorRecord)?.let {err -> handleError(err) }
                })
            }

            d.show(supportFragmentManager, "addKeyScheduleDialog")
        }
    }

    private fun onScheduleClicked(keySchedule: KeySchedule) {
        // The dialog opens only after the time sync completes, so the status below is computed
        // afterwards.
        syncServerTime(this){
            showKeyScheduleDialog(keySchedule)
        }
    }

    private fun showKeyScheduleDialog(keySchedule: KeySchedule) {
        val d = KeyScheduleDialogFragment()
        // Status is recomputed on each tap and stored on the same object the adapter holds. A
        // GRACE_PERIOD schedule is shown as EXPIRED when no OTA key exists for the vehicle's
        // otaId.
        keySchedule.status = getKeyStatus(this, keySchedule)
        if (keySchedule.status == KeyStatus.GRACE_PERIOD) {
            if (!mViewModel.hasOtaKey(mVehicle.otaId))
                keySchedule.status = KeyStatus.EXPIRED
        }
        d.keySchedule = keySchedule

        d.onClearKeySchedule = { newTimes ->
            // If newTimes are not provided, the delete API is triggered.
            // Otherwise, the update API is triggered with them.
            if (newTimes != null) {
                // The update uses the dialog's keySchedule, while the delete branch below uses the
                // id captured from the tapped schedule.
                d.keySchedule?.let {
                    d.updateButtons(progress = true)
                    mViewModel.updateKey(mVehicle, mDriver, it, newTimes, {
                        d.updateButtons(progress = false)
                        d.dismissAllowingStateLoss()
                        logEvent(this, "key_schedule_updated")
                    }, {
                        d.updateButtons(progress = false)
                        d.dismissAllowingStateLoss()
                        (it.data as? ErrorRecord)?.let {err -> handleError(err) }
                    })
                }
            }
            else {
                // Delete shows its progress in the verify-with-code button mode.
                d.updateButtons(progress = true, isVerifyWithCode = true)
                mViewModel.deleteKey(
                    mVehicle,
                    mDriver, keySchedule.id, {
                        d.updateButtons(progress = false, isVerifyWithCode = true)
                        d.dismissAllowingStateLoss()
                        logEvent(this, "key_schedule_deleted")
                    }, {
                        d.updateButtons(progress = false)
                        d.dismissAllowingStateLoss()
                        (it.data as? ErrorRecord)?.let {err -> handleError(err) }
                    }
                )
            }
        }

        d.show(supportFragmentManager, "keyScheduleDialog")
        // Redraws rows because the status set above changed the adapter's object in place.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * A null list changes nothing, including the button and subtitle. An empty list shows the
     * placeholder and hides the RecyclerView without updating the adapter.
     */
    private fun showKeySchedules(keySchedules: ArrayList<KeySchedule>?) {
        keySchedules?.let {
            if (it.isEmpty()) {
                findViewById<LinearLayout>(R.id.container_no_schedule).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_key_schedules).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.container_no_schedule).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_key_schedules).visibility = View.VISIBLE
                mAdapter.setSchedules(keySchedules)
            }

            // The add button and the subtitle depend only on whether the vehicle is owned.
            findViewById<AppCompatTextView>(R.id.btn_add_keyschedule).visibility =
                if (mVehicle.isOwned())
                    View.VISIBLE
                else
                    View.GONE

            findViewById<AppCompatTextView>(R.id.control_access_subtitle).text =
                if (mVehicle.isOwned()) resources.getString(
                    R.string.manage_key_schedules) else
                    resources.getString(R.string.give_key_guest)
        }
    }

    private fun handleError(err: ErrorRecord) {
        // An invalid token resets the view model's repositories and sends the user to the launch
        // screen with a cleared task. runOnUiThread puts the toast and navigation on the main
        // thread whichever thread the callback ran on. Any other error goes to ErrorHandler.
        if (err.status == ErrorCode.InvalidAuthenticationToken.code) {
            mViewModel.initRepositories()
            logEvent(this, "logged_out")
            runOnUiThread {
                Toast.makeText(this, R.string.session_expired,
                    Toast.LENGTH_SHORT).show()
                startLaunchActivity(this, Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }
        else ErrorHandler.handle(this, err)
    }
}
