/*
 * Pages one HomeVehicleFragment per Vehicle2 in a FragmentStatePagerAdapter that resumes only the
 * current page. Fragments are cached by position, and because getItemPosition returns
 * POSITION_NONE, the pager drops and recreates every page after setVehicles.
 */
package unnamed

import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import sg.qi.slick.page.main.home.HomeVehicleFragment

class VehiclePagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    
    val vehicles = ArrayList<Vehicle2>()
    
    private val fragmentCache = SparseArray<HomeVehicleFragment>()
    
    fun setVehicles(vehicles: List<Vehicle2>) {
        this.vehicles.clear()
        if (vehicles.isNotEmpty()) this.vehicles.addAll(vehicles)
        this.notifyDataSetChanged()
    }
    
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        // The cache entry is dropped only if it is this same fragment, so a newer instance cached
        // at this position stays.
        val fragment = obj as? HomeVehicleFragment
        if (fragment != null && fragmentCache.get(position) === fragment) fragmentCache.remove(position)
    }
    
    override fun saveState(): Parcelable? {
        // The entry under "states" is overwritten with null, so the saved bundle holds no per-page
        // fragment states under that key.
        var bundle: Bundle? = super.saveState() as Bundle?
        if (bundle != null) bundle.putParcelableArray("states", null)
        return bundle
    }
    
    override fun getItem(position: Int): HomeVehicleFragment {
        // A cached fragment is reused, but its arguments are replaced with the vehicle now at this
        // position.
        val fragment = fragmentCache.get(position) ?: HomeVehicleFragment()
        val bundle = Bundle()
        bundle.putSerializable("vehicle_info", vehicles[position])
        fragment.arguments = bundle
        fragmentCache.put(position, fragment)
        return fragment
    }
    
    override fun getCount(): Int = vehicles.size
    
    override fun getPageTitle(position: Int): CharSequence? {
        val title = vehicles.getOrNull(position)?.name ?: "Autobox"
        // Names over 16 characters become the first 15 plus an ellipsis, so a 20-character name
        // shows as 16 characters; a position with no vehicle gives "Autobox".
        if (title.length > 16) return "${title.substring(0, 15)}\u2026"
        return title
    }
    
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
