/*
 * Drives a bottom sheet that hosts a DriversFragment for one Vehicle2. The first showVehicle call
 * creates the fragment, puts it in the dayFragment container and wires a BottomSheetBehavior. The
 * behavior's callback widens the sheet while it slides, posts slide progress to MainActivity's
 * view model, and refreshes or clears the driver list on expand and collapse. Later calls only
 * push the new vehicle and resubscribe. expandSheet and collapseSheet do nothing until that first
 * call has set the behavior.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import sg.qi.slick.page.main.MainActivity
import sg.qi.slick.R

class VehicleBottomSheet(view: View) : BaseViewHolder(view) {
    private var vehicle: Vehicle2? = null
    private var fragmentManager: FragmentManager? = null
    private var sharedDriversFragment: DriversFragment? = null
    private val sheetView: View by lazy { itemView.findViewById(R.id.dayFragment) }
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    /**
     * fragmentManager is stored before attaching because the attach step reads the field; with the
     * default null no fragment transaction runs.
     */
    fun showVehicle(vehicle: Vehicle2, fragmentManager: FragmentManager? = null) {
        this.vehicle = vehicle
        this.fragmentManager = fragmentManager
        if (sharedDriversFragment == null) {
            attachSharedDriversFragment(vehicle)
        } else {
            // Later calls reuse the fragment, so its Bundle argument keeps the first vehicle while
            // setVehicle carries the current one.
            sharedDriversFragment!!.setVehicle(vehicle)
            refreshSharedDrivers()
        }
    }

    private fun refreshSharedDrivers() {
        sharedDriversFragment?.subscribeErrors()
    }

    fun applyDriverFilter(filter: KeySchedule?, onClosed: (() -> Unit)?) {
        sharedDriversFragment?.setFilter(filter, onClosed)
    }

    fun expandSheet() {
        bottomSheetBehavior?.let { behavior ->
            if (behavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    fun collapseSheet() {
        bottomSheetBehavior?.let { behavior ->
            if (behavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
    }

    private fun attachSharedDriversFragment(vehicle: Vehicle2) {
        sharedDriversFragment = DriversFragment()
        val bundle = Bundle()
        bundle.putSerializable("Vehicle", vehicle)
        sharedDriversFragment!!.arguments = bundle
        sharedDriversFragment!!.setHeaderAction { expandSheet() }
        fragmentManager?.beginTransaction()?.replace(R.id.dayFragment, sharedDriversFragment!!)?.commit()
        bottomSheetBehavior = BottomSheetBehavior.from(sheetView)
        bottomSheetBehavior?.isHideable = false
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Resizes on every slide step so the width tracks the drag; slideOffset is 0 when
                // collapsed and 1 when expanded.
                bottomSheet.layoutParams.width = computeSheetWidth(bottomSheet, slideOffset)
                bottomSheet.requestLayout()
                (context as? MainActivity)?.mainActivityViewModel?.postProgress(slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // Re-sends the latest vehicle once fully open and posts progress 1 to
                        // match the end of the slide.
                        vehicle?.let { sharedDriversFragment!!.setVehicle(it) }
                        (context as? MainActivity)?.let { activity ->
                            activity.mainActivityViewModel?.postProgress(1f)
                            logScreenView(activity, "shared_driver_screen")
                        }
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        (context as? MainActivity)?.mainActivityViewModel?.postProgress(0f)
                        // Collapsing posts progress 0 and clears the fragment's selection.
                        resetSharedDrivers()
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        collapseSheet()
                        bottomSheet.visibility = View.INVISIBLE
                    }
                }
            }
        })
        // Sizes the sheet for its current state before any slide, e.g. a sheet that is not
        // expanded starts at progress 0.
        val initialProgress = bottomSheetBehavior?.state?.let { if (it == BottomSheetBehavior.STATE_EXPANDED) 1f else 0f } ?: 0f
        sheetView.layoutParams?.width = computeSheetWidth(sheetView, initialProgress)
        sheetView.requestLayout()
        // The fragment gets the sheet's layout height, or 0 when the sheet has no layout params.
        sharedDriversFragment!!.setListHeight(sheetView.layoutParams?.height ?: 0)
    }

    fun resetSharedDrivers() {
        sharedDriversFragment?.clearSelection()
    }

    // Sheet width grows from 90% to 100% of the available width as it expands.
    private fun computeSheetWidth(view: View?, progress: Float): Int {
        // Prefers the parent's measured width, then this item's, then the screen width; a width of
        // zero is skipped because it means the view is not laid out yet.
        val base = ((view?.parent as? ViewGroup)?.measuredWidth?.takeIf { it > 0 })
            ?: itemView.measuredWidth.takeIf { it > 0 }
            ?: ((context as? MainActivity)?.resources?.displayMetrics?.widthPixels ?: -1)
        // E.g. with base 1080, progress 0 gives 972, progress 0.5 gives 1026 and progress 1 gives
        // 1080.
        return (base * (progress / 10 + 0.9)).toInt()
    }
}
