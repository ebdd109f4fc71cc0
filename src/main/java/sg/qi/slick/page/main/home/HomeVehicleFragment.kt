/*
 * Shows one vehicle's card on the home screen. It reads the vehicle from the fragment arguments in
 * onCreate and binds it to a VehicleCardHolder once the view exists. After the activity is
 * created, it subscribes through the hosting MainActivity's view models to four streams, all
 * scoped to the view lifecycle: selection events, a progress value that fades the root view, UI
 * messages, and the vehicle's Bluetooth status. These observers and the Bluetooth receiver all use
 * vehicleView, so they depend on setupView having run inside a MainActivity with a non-null
 * vehicle.
 */
package sg.qi.slick.page.main.home

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import sg.qi.slick.R
import sg.qi.slick.page.main.MainActivity
import sg.qi.slick.view.CircularConnectViewV2
import unnamed.ConnectionState
import unnamed.Vehicle2
import unnamed.VehicleBleStatus
import unnamed.VehicleCardHolder
import unnamed.VehicleResult
import unnamed.ViewIds

class HomeVehicleFragment : Fragment() {

    /**
     * Asks MainActivity to load the status of the vehicle this listener was built with, and does
     * nothing when the fragment's activity is not a MainActivity.
     */
    class MoreInfoClickListener(private val vehicle: Vehicle2, private val fragment: HomeVehicleFragment, private val containerView: View) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            (fragment.activity as? MainActivity)?.let { mainActivity: MainActivity ->
                mainActivity.loadVehicleStatus(vehicle.id)
            }
        }
    }

    /**
     * This is assigned only in setupView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vehicleView: VehicleCardHolder
    private var rootView: View? = null
    private var vehicle: Vehicle2? = null

    // Puts the card back into its "connect" state when Bluetooth is switched off.
    private val mBluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                // The default of -1 matches no adapter state, so only an explicit STATE_OFF resets
                // the card.
                val state: Int = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                if (state == BluetoothAdapter.STATE_OFF) {
                    showConnect()
                }
            }
        }
    }

    fun showConnect() {
        vehicleView.setConnectState(CircularConnectViewV2.CircularStates.SHOW_CONNECT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so setupView has already had its chance to assign
        // vehicleView, and viewLifecycleOwner is available for the observers.
        observeVehicle(vehicle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the "vehicle_info" entry is missing or of another type; with no
        // arguments at all, vehicle stays null and the card is never bound.
        arguments?.let { bundle ->
            vehicle = bundle.getSerializable("vehicle_info") as Vehicle2
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return LayoutInflater.from(container?.context).inflate(R.layout.fragment_vehicle_2, container, false)
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the registration in onResume, so the receiver only listens while the
        // fragment is resumed.
        activity?.unregisterReceiver(mBluetoothReceiver)
    }

    override fun onResume() {
        super.onResume()
        activity?.registerReceiver(mBluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
    }

    private fun setupView(containerView: View) {
        rootView = containerView.findViewById(R.id.root)
        // When vehicle is null, neither the click listener nor the card holder is set up.
        vehicle?.let { vehicle: Vehicle2 ->
            requireView().findViewById<AppCompatTextView>(ViewIds.moreInfoButton).setOnClickListener(
                MoreInfoClickListener(
                    vehicle,
                    this,
                    containerView
                )
            )

            (activity as? MainActivity)?.let { mainActivity: MainActivity ->
                vehicleView = VehicleCardHolder(containerView, mainActivity.vehicleViewModel)
                vehicleView.bind(vehicle)
            }
        }
    }

    private fun onVehicleResult(vehicle: Vehicle2?, vehicleResult: VehicleResult) {
        when(vehicleResult) {
            is VehicleResult.VehicleMessage -> {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        // Only messages about this fragment's vehicle are shown; messages for
                        // other vehicles are ignored.
                        if (vehicle?.id == vehicleResult.vehicle.id) {
                            val result = vehicleResult
                            Toast.makeText(activity, result.index, Toast.LENGTH_LONG).show()
                            // Handler() binds to the current looper, which is the main thread
                            // here, so the card switches to DISCONNECTED on the UI thread 500 ms
                            // after the toast.
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    vehicleView.onConnectionStateChanged(vehicle, ConnectionState.DISCONNECTED)
                                }
                            }, 500L)
                        }
                    }
                })
            }
            else -> {}
        }
    }

    private fun observeVehicle(vehicle: Vehicle2?) {
        (activity as? MainActivity)?.let { mainActivity: MainActivity ->
            mainActivity.mainActivityViewModel.getEvents().observe(viewLifecycleOwner, ConnectionObserver(mainActivity, this, vehicle))
            mainActivity.mainActivityViewModel.progress.observe(viewLifecycleOwner, object : Observer<Float> {
                override fun onChanged(alpha: Float?) {
                    rootView?.let {
                        // Progress is inverted into opacity: 0 gives alpha 1, 0.25 gives 0.75, and
                        // a null value counts as 0, so the view stays fully opaque.
                        it.alpha = 1.0f - (alpha ?: 0f)
                    }
                }
            })
            mainActivity.vehicleViewModel.uiEvents.observe(viewLifecycleOwner, object : Observer<VehicleResult> {
                override fun onChanged(result: VehicleResult) {
                    onVehicleResult(vehicle, result)
                }
            })

            // Nothing is observed when there is no vehicle or when getOrCreateStatus returns null.
            vehicle?.let {  selectedVehicle: Vehicle2 ->
                mainActivity.vehicleViewModel.getOrCreateStatus(selectedVehicle)?.observe(viewLifecycleOwner, VehicleStateObserver(selectedVehicle, mainActivity, this, vehicle))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class ConnectionObserver(private val activity: MainActivity,
                             private val fragment: HomeVehicleFragment,
                             private val vehicle: Vehicle2?): Observer<Vehicle2> {

        override fun onChanged(selectedVehicle: Vehicle2?) {
            // Ids are compared through safe calls, so a null selection also matches a fragment
            // whose vehicle is null.
            if (selectedVehicle?.id == vehicle?.id) {
                fragment.vehicleView.pressConnectIfSameVehicle(vehicle)
                // Posts false when this fragment's vehicle is the selected one and true otherwise.
                activity.mainActivityViewModel.postBoolEvent(false)
            } else {
                activity.mainActivityViewModel.postBoolEvent(true)
            }

        }
    }

    class VehicleStateObserver(private val vehicle: Vehicle2?,
                               private val activity: MainActivity,
                               private val fragment: HomeVehicleFragment,
                               private val selectedVehicle: Vehicle2?): Observer<VehicleBleStatus> {
        override fun onChanged(bleStatus: VehicleBleStatus?) {
            // A null status value throws here because of the !! operator.
            fragment.vehicleView.onConnectionStateChanged(vehicle, bleStatus!!.status)
        }

    }
}
