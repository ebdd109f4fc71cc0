/*
 * Navigation helper bound to one MainActivity. It launches the map screen with a custom fade
 * transition, and it swaps fragments into the contentMain container, deciding for each fragment
 * whether Back can undo the swap.
 */
package unnamed

import android.content.Intent
import androidx.fragment.app.Fragment
import sg.qi.slick.page.main.MainActivity
import sg.qi.slick.page.main.home.HomeFragment
import sg.qi.slick.page.map.MapActivity
import sg.qi.slick.R

class ActivityNavigator(private val activity: MainActivity) {

    fun openMapActivity() {
        // overridePendingTransition is called right after startActivity so that the fade
        // animations apply to this launch.
        activity.startActivity(Intent(activity, MapActivity::class.java)).also {
            activity.overridePendingTransition(R.anim.fade_in_nav_map, R.anim.fade_out_nav_map)
        }
    }
    /*home fragment replaces without a back stack entry, other fragments are added to the back stack*/
    fun showFragment(fragment: Fragment) {
        if(fragment is HomeFragment) {
            activity.supportFragmentManager.beginTransaction().apply {
                replace(R.id.contentMain, fragment)
                commit()
            }
        }
        else{
            activity.supportFragmentManager.beginTransaction().apply {
                replace(R.id.contentMain, fragment)
                // addToBackStack(null) records this replace without a name, so pressing Back
                // reverses the transaction and shows the fragment that was replaced.
                addToBackStack(null)
                commit()
            }
        }
    }
}
