/*
 * Binds one Vehicle2 to a card view and switches it between three panels: one for when the vehicle
 * is not connected, one for when it is connected, and one that shows the details of a key
 * schedule. bind stores the vehicle, fills in the plate, brand and image, and wires listeners that
 * turn taps into VehicleAction calls on the shared VehicleViewModel. It then reads the current BLE
 * status and runs onConnectionStateChanged, which plays connect-view state sequences, and finally
 * runs updateViews. updateViews sends vehicles that are not owned and have a schedule to
 * updateKeyState. bind must run before any listener or public method, because they all read the
 * lateinit vehicle.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LiveData
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import sg.qi.slick.page.main.MainActivity
import sg.qi.slick.view.CircularConnectViewV2
import java.util.concurrent.TimeUnit
import sg.qi.slick.R

class VehicleCardHolder(view: View, private val vehicleViewModel: VehicleViewModel) : BaseViewHolder(view) {

    /**
     * Each lookup is lazy, so findView and its cast run once per holder, on first use of the view.
     */
    private val vehicleImage by lazy {
        findView(R.id.item_vehicle_image) as AppCompatImageView
    }

    private val warningIcon by lazy {
        findView(R.id.item_vehicle_warning_icon) as AppCompatImageView
    }

    private val nameText by lazy {
        findView(R.id.item_vehicle_name_text) as AppCompatTextView
    }

    private val detailText by lazy {
        findView(R.id.item_vehicle_detail_text) as AppCompatTextView
    }

    private val connectView by lazy {
        findView(R.id.item_connect_view) as CircularConnectViewV2
    }

    private val statusText by lazy {
        findView(R.id.item_vehicle_status_text) as TextView
    }

    private val powerButton by lazy {
        findView(R.id.item_turn_on_button) as AppCompatImageButton
    }

    private val lockButton by lazy {
        findView(R.id.item_lock_button) as AppCompatImageButton
    }

    private val clickableLabel by lazy {
        findView(R.id.item_clickable_text_view) as AppCompatTextView
    }

    /**
     * The three panels below are toggled together by the methods of this class: this one shows
     * while not connected, the second once connected, and the third for key schedule details.
     */
    private val disconnectedPanel by lazy {
        findView(R.id.item_first_panel) as ViewGroup
    }

    private val connectedPanel by lazy {
        findView(R.id.item_vehicle_second_panel) as ViewGroup
    }

    private val detailPanel by lazy {
        findView(R.id.item_vehicle_third_panel) as ViewGroup
    }

    private val keyPanel by lazy {
        findView(R.id.item_key_panel) as ViewGroup
    }

    private val keyIcon by lazy {
        findView(R.id.item_key_icon) as AppCompatImageView
    }

    private val keyTitleText by lazy {
        findView(R.id.item_key_title_text_view) as AppCompatTextView
    }

    private val keyDetailText by lazy {
        findView(R.id.item_key_detail_text_view) as AppCompatTextView
    }

    /**
     * Set only by bind; the listeners, pressConnectIfSameVehicle and scheduleAutoConnect read it,
     * so calling them before bind throws UninitializedPropertyAccessException.
     */
    @Suppress("LateinitVar")
    private lateinit var vehicle: Vehicle2

    /**
     * This is the last state applied by onConnectionStateChanged, narrowed to CONNECTING,
     * CONNECTED or DISCONNECTED. It lets that method play the animated sequence only when the
     * previous state was CONNECTING.
     */
    private var connectionState = ConnectionState.DISCONNECTED

    /**
     * The disconnected panel is shown only while the connected panel is gone, so a card that is
     * already connected keeps its connected panel.
     */
    private fun showInitialPanels() {
        detailPanel.visibility = View.GONE
        if (connectedPanel.visibility == View.GONE) {
            disconnectedPanel.visibility = View.VISIBLE
        }
    }

    private fun setListeners() {
        // Keeps the status line in step with every state change of the connect view.
        connectView.onStateChangeListener = { updateStatusText() }

        connectView.setCustomOnClickListener {
            // Taps during LOADING are ignored, so a connection attempt in progress sends no
            // Cancel.
            if (connectView.currentState == CircularConnectViewV2.CircularStates.LOADING) {
                return@setCustomOnClickListener
            }
            AppPreferences.currentVehicle = vehicle
            vehicleViewModel.handleAction(VehicleAction.Cancel)
        }

        clickableLabel.setOnClickListener { vehicleViewModel.handleAction(VehicleAction.Removed(vehicle)) }

        lockButton.setOnClickListener {
            vehicleViewModel.handleAction(VehicleAction.Selected(vehicle))
        }

        powerButton.setOnClickListener {
            // Clears the pressed look that scheduleAutoConnect sets before its simulated click.
            powerButton.isPressed = false
            vehicleViewModel.handleAction(VehicleAction.Added(vehicle))
        }

        warningIcon.setOnClickListener {
            val contactOwnerDialog = ContactOwnerDialog()
            contactOwnerDialog.setOnContactCarOwnerListener {
                // The first schedule is treated as the current key; a null schedules list passes
                // null to the view model.
                val currentKeyInfo = vehicle.schedules?.get(0)
                vehicleViewModel.setPendingKey(currentKeyInfo)
            }
            contactOwnerDialog.setOnViewSchedulesListener {
                val currentKeyInfo = vehicle.schedules?.get(0)
                vehicleViewModel.setActiveKey(currentKeyInfo)
            }
            // The card must be hosted in MainActivity, because the dialog needs its
            // supportFragmentManager.
            val activity = context as MainActivity
            contactOwnerDialog.show(activity.supportFragmentManager, "addKeyScheduleDialog")
        }
    }

    private fun refreshConnectionState() {
        val liveData: LiveData<VehicleBleStatus>? = vehicleViewModel.getOrCreateStatus(vehicle)
        val bleStatus = liveData?.value
        // A missing LiveData, or one with no value yet, counts as DISCONNECTED.
        connectionState = bleStatus?.status ?: ConnectionState.DISCONNECTED
        onConnectionStateChanged(vehicle, connectionState)
    }

    private fun updateStatusText() {
        when (connectView.currentState) {
            CircularConnectViewV2.CircularStates.ERROR -> statusText.setText(R.string.connection_failed)
            CircularConnectViewV2.CircularStates.SUCCESS -> statusText.setText(R.string.connected)
            else -> {
                // For every state other than ERROR and SUCCESS, the line either prompts the user
                // to enable Bluetooth or is cleared.
                if (!vehicleViewModel.isBluetoothEnabled) {
                    statusText.setText(R.string.turn_on_bluetooth)
                } else {
                    statusText.text = null
                }
            }
        }
    }

    fun bind(vehicle: Vehicle2) {
        // Stored first, because setListeners and refreshConnectionState both read this.vehicle.
        this.vehicle = vehicle

        nameText.text = vehicle.plate ?: ""
        detailText.text = vehicle.brand ?: ""
        unnamed.ImageLoader(vehicleImage, vehicle.image).apply {
            setErrorResource(R.drawable.vehicle_placeholder)
        }.showImage()

        setListeners()
        refreshConnectionState()
    }

    private fun updateKeyState(target: Vehicle2) {
        // Only the first schedule decides the key state; with no schedules list the card is left
        // as it is.
        val keyInfo = target.schedules?.get(0) ?: return

        when (getKeyStatus(context, keyInfo)) {
            KeyStatus.ACTIVE -> {
                showInitialPanels()
                powerButton.isEnabled = true
                powerButton.setImageDrawable(getDrawableCompat(context, R.drawable.ic_turn_on))
            }

            KeyStatus.INACTIVE -> {
                // INACTIVE shows an enabled key panel with the normal key icon unless grace
                // periods overlap; in that case it is handled like GRACE_PERIOD.
                val isScheduledOtaKey = vehicleViewModel.hasOtaKey(target.otaId)
                val hasGracePeriodOverlap = hasGracePeriodOverlap(
                    context,
                    keyInfo,
                    target.schedules,
                    isScheduledOtaKey
                )
                if (!hasGracePeriodOverlap) {
                    keyPanel.isEnabled = true
                    showKeyInfo(keyInfo, getDrawableCompat(context, R.drawable.ic_new_key))
                } else {
                    showKeyState(keyInfo, isScheduledOtaKey)
                }
            }

            KeyStatus.GRACE_PERIOD -> showKeyState(keyInfo, vehicleViewModel.hasOtaKey(target.otaId))

            KeyStatus.EXPIRED -> {
                // An expired key gets a grey icon and a disabled panel, and the warning icon that
                // opens ContactOwnerDialog is shown.
                keyPanel.isEnabled = false
                showKeyInfo(keyInfo, getTintedDrawable(context, R.drawable.ic_new_key, R.color.grey_2f))
                warningIcon.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only for the bound vehicle, and only while isVehicleUnlocked is false: after 1000 ms the
     * power button looks pressed, and 200 ms later it is clicked, which sends Added. Both timers
     * run on the main thread and are handed to the activity through addDisposable.
     */
    private fun scheduleAutoConnect(target: Vehicle2?) {
        target?.let { vehicle ->
            if (vehicle.id == this.vehicle.id && !AppPreferences.instance.isVehicleUnlocked(context)) {
                val activity = context as MainActivity
                val disposable = Completable.timer(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe {
                        powerButton.isPressed = true
                        val activity = context as MainActivity
                        val disposable = Completable.timer(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .subscribe { powerButton.performClick() }
                        activity.addDisposable(disposable)
                    }
                activity.addDisposable(disposable)
            }
        }
    }

    /**
     * Imitates a user tap on the connect view, but only when the given vehicle has the same id as
     * the bound one; null does nothing.
     */
    fun pressConnectIfSameVehicle(vehicle: Vehicle2?) {
        vehicle?.let { target ->
            if (target.id == this.vehicle.id) {
                connectView.isPressed = true
                connectView.performClick()
            }
        }
    }

    /**
     * The key path is taken only when the vehicle is not owned and schedules has at least one
     * entry. A null schedules list gives a null keyInfo and falls through to the default. The
     * default hides the key details, shows the disconnected panel unless currentState is
     * CONNECTED, and enables the power button.
     */
    private fun updateViews(vehicleForConfig: Vehicle2?, connectionState: ConnectionState) {
        val isVehicleOwned = vehicleForConfig?.isOwned() ?: false
        if (!isVehicleOwned && vehicleForConfig?.schedules?.isEmpty() != true) {
            val keyInfo = vehicleForConfig?.schedules?.get(0)
            if (keyInfo != null && vehicleForConfig != null) {
                updateKeyState(vehicleForConfig)
                return
            }
        }
        detailPanel.visibility = View.GONE
        if (connectionState != ConnectionState.CONNECTED) {
            disconnectedPanel.visibility = View.VISIBLE
            connectedPanel.visibility = View.GONE
        }
        powerButton.isEnabled = true
        powerButton.setImageDrawable(getDrawableCompat(context, R.drawable.ic_turn_on))
    }

    /**
     * SCANNING and DISCONNECTING are handled like CONNECTING: the card shows LOADING and the
     * stored state becomes CONNECTING.
     */
    fun onConnectionStateChanged(vehicleForConfig: Vehicle2?, currentState: ConnectionState) {
        when (currentState) {
            ConnectionState.CONNECTING, ConnectionState.SCANNING, ConnectionState.DISCONNECTING -> {
                disconnectedPanel.visibility = View.VISIBLE
                connectedPanel.visibility = View.GONE
                detailPanel.visibility = View.GONE
                connectView.setState(CircularConnectViewV2.CircularStates.LOADING)
                connectionState = ConnectionState.CONNECTING
                connectView.isPressed = false
            }

            ConnectionState.CONNECTED -> {
                // Only a change out of CONNECTING plays SUCCESS followed by two 500 ms pauses; the
                // panel swap, and any auto-connect, live in the callback passed with that
                // sequence. A CONNECTED that arrives directly, as from bind, swaps the panels at
                // once.
                if (connectionState == ConnectionState.CONNECTING) {
                    connectView.setStates(
                        {
                            disconnectedPanel.visibility = View.GONE
                            connectedPanel.visibility = View.VISIBLE
                            if (vehicleViewModel.canConnect(vehicleForConfig)) {
                                scheduleAutoConnect(vehicleForConfig)
                            }
                        },
                        CircularConnectViewV2.CircularStates.SUCCESS,
                        CircularConnectViewV2.CircularStates.DONOTHING_500MS,
                        CircularConnectViewV2.CircularStates.DONOTHING_500MS
                    )
                } else {
                    disconnectedPanel.visibility = View.GONE
                    connectedPanel.visibility = View.VISIBLE
                }
                connectionState = ConnectionState.CONNECTED
                // Logged on every CONNECTED call, including rebinds of a vehicle that is already
                // connected.
                logEvent(context as MainActivity, "vehicle_connected")
            }

            ConnectionState.DISCONNECTED -> {
                // A failed attempt out of CONNECTING plays ERROR, two pauses and then
                // SHOW_CONNECT; otherwise the card goes straight to SHOW_CONNECT.
                if (connectionState == ConnectionState.CONNECTING) {
                    connectView.setStates(
                        {
                            disconnectedPanel.visibility = View.VISIBLE
                            connectedPanel.visibility = View.GONE
                        },
                        CircularConnectViewV2.CircularStates.ERROR,
                        CircularConnectViewV2.CircularStates.DONOTHING_500MS,
                        CircularConnectViewV2.CircularStates.DONOTHING_500MS,
                        CircularConnectViewV2.CircularStates.SHOW_CONNECT
                    )
                } else {
                    disconnectedPanel.visibility = View.VISIBLE
                    connectedPanel.visibility = View.GONE
                    connectView.setState(CircularConnectViewV2.CircularStates.SHOW_CONNECT)
                }
                connectionState = ConnectionState.DISCONNECTED
            }
        }
        // Runs right after the switch with the raw state, so for SCANNING the default branch
        // treats the vehicle as not connected.
        updateViews(vehicleForConfig, currentState)
    }

    private fun showKeyState(keyInfo: KeySchedule, isScheduledOtaKey: Boolean) {
        // If an OTA key is scheduled, the normal panels show with a disabled power button and the
        // loading drawable; if not, greyed key details are shown.
        if (isScheduledOtaKey) {
            showInitialPanels()
            powerButton.isEnabled = false
            powerButton.setImageDrawable(getDrawableCompat(context, R.drawable.connect_loading))
        } else {
            keyPanel.isEnabled = false
            showKeyInfo(keyInfo, getTintedDrawable(context, R.drawable.ic_new_key, R.color.grey_2f))
        }
        // Set after showKeyInfo, because showKeyInfo hides the warning icon.
        warningIcon.visibility = View.VISIBLE
    }

    private fun showKeyInfo(keyInfo: KeySchedule, iconDrawable: Drawable?) {
        detailPanel.visibility = View.VISIBLE
        disconnectedPanel.visibility = View.GONE
        connectedPanel.visibility = View.GONE
        warningIcon.visibility = View.GONE
        // The schedule's start time becomes the title and its end time the detail line.
        keyTitleText.text = keyInfo.startTime
        keyDetailText.text = keyInfo.endTime
        keyIcon.setImageDrawable(iconDrawable)
    }

    fun setConnectState(state: CircularConnectViewV2.CircularStates) {
        // A connected card first goes back to the disconnected panel, so the new state is shown on
        // the connect view.
        if (connectedPanel.visibility == View.VISIBLE) {
            connectedPanel.visibility = View.GONE
            disconnectedPanel.visibility = View.VISIBLE
            detailPanel.visibility = View.GONE
        }
        connectView.setState(state)
    }
}
