/*
 * Drives a vehicle-state panel. fetchVehicle shows the panel in the loading state and subscribes
 * to the view model's vehicle stream on an IO thread, passing each result or error to the panel on
 * the main thread. The shared state is the loading flag and the CompositeDisposable. dismiss
 * clears both, disposes the subscription and hides the panel. It does nothing unless a fetch has
 * set loading. Close and background clicks both go to dismiss.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ConnectionPresenter(viewModelFactory: AppViewModelFactory, private val rootView: View) {
    private val panel = VehicleStateViewHolder(rootView)
    private val viewModel = viewModelFactory.create(VehicleStateViewModel::class.java)
    private var loading = false
    private var disposables : CompositeDisposable? = null;

    val isLoading: Boolean
        get() = loading

    init {
        panel.setOnCloseClickListener { dismiss() }
        panel.setOnBackgroundClickListener { dismiss() }
        rootView.visibility = View.INVISIBLE
    }

    fun resetPanel() {
        panel.release()
    }

    fun fetchVehicle(vehicleId: String, onError: ((ApiError?) -> Unit)?) {
        // dismiss disposes and nulls the container, so each fetch after a dismiss gets a new one.
        if (disposables == null || disposables!!.isDisposed)
            disposables = CompositeDisposable()
        // Repeat fetches while loading skip the show animation and replace the previous subscription.
        disposables?.clear()
        if (!loading) {
            loading = true
            panel.showWithAnimation()
            panel.setState(VehicleStateViewHolder.ContentState.LOADING)
        }

        // With an empty id the panel stays in the loading state and nothing is subscribed.
        if (vehicleId.isNotEmpty()) {
            disposables?.add(viewModel.observeVehicle(vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    (rootView.context as? AppCompatActivity)?.runOnUiThread {
                        panel.bind(it)
                    }

                }, {
                    (rootView.context as? AppCompatActivity)?.runOnUiThread {
                        panel.showError(it as? ApiError)
                    }
                    // onError receives null when the failure is not an ApiError.
                    onError?.invoke(it as? ApiError)
                })
            )
        }
    }

    fun dismiss() {
        if (!loading) return
        loading = false
        if (disposables != null && !disposables!!.isDisposed) {
            disposables?.dispose()
            disposables?.clear()
            disposables = null
        }

        panel.hideWithAnimation()
    }
}
