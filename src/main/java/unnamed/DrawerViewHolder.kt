/*
 * Wraps the drawer screen's views, each looked up once on first access and null when the layout
 * lacks it. It shows the user's name and email, sets the navigation menu's checked items, closes
 * the drawer on fragment changes, and ties a slide offset to a cross-fade between the loading
 * layout and the toolbar.
 */
package unnamed

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.customview.widget.ViewDragHelper
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import sg.qi.slick.R

class DrawerViewHolder(view: View) : BaseViewHolder(view) {

  private val drawerLayoutLazy = lazy { findView(R.id.drawer_layout) as? DrawerLayout }
  private val toolbarLazy = lazy { findView(R.id.materialToolbar) as? Toolbar }
  private val navigationViewLazy = lazy { findView(R.id.nav_view) as? NavigationView }

  private val nameTextLazy = lazy { findView(R.id.name) as? AppCompatTextView }
  private val emailTextLazy = lazy { findView(R.id.email) as? AppCompatTextView }
  private val loadingLayoutLazy = lazy { findView(R.id.loading_layout) as? RelativeLayout }

  val drawerLayout: DrawerLayout? get() = drawerLayoutLazy.value
  private val loadingLayout: RelativeLayout? get() = loadingLayoutLazy.value

  private val nameText: AppCompatTextView? get() = nameTextLazy.value
  private val navigationView: NavigationView? get() = navigationViewLazy.value
  private val emailText: AppCompatTextView? get() = emailTextLazy.value
  private val toolbar: Toolbar? get() = toolbarLazy.value

  // Widens the area from which the drawer can be swiped open, via reflection.
  fun enlargeDrawerEdge() {
    try {
      val mDragger = drawerLayout?.javaClass?.getDeclaredField("mLeftDragger")
      mDragger?.isAccessible = true
      val leftDragger = mDragger?.get(drawerLayout) as ViewDragHelper
      val edgeSizeField = leftDragger.javaClass.getDeclaredField("mEdgeSize")
      edgeSizeField.isAccessible = true
      // Scales the current edge width by 2.5 and truncates, e.g. 20 px becomes 50; each further
      // call scales it again, so 50 becomes 125.
      edgeSizeField.setInt(leftDragger, (edgeSizeField.getInt(leftDragger) * 2.5).toInt())
    } catch (e: Exception) {
      // A null drawer layout, a renamed private field or a failed cast all land here, and the edge
      // width stays as it was.
      e.printStackTrace()
    }
  }

  fun bindUser(user: UserProfile) {
    nameText?.text = user.name
    emailText?.text = user.email
  }

  fun uncheckAllMenuItems() {
    // The !! makes this throw when the layout has no nav_view, unlike the null-tolerant methods
    // around it.
    for (i in 0 until navigationView!!.menu.size()) {
      val menuItem = navigationView!!.menu.getItem(i)
      menuItem.isChecked = false
    }
  }

  fun checkFirstMenuItem() {
    navigationView?.let { it ->
      it.menu?.let {
        it.getItem(0)?.let {
          it.isChecked = true
        }
      }
    }
    navigationView?.itemIconTintList = null
  }

  fun setLoadingVisible(visible: Boolean) {
    // Only GONE and VISIBLE are switched; a layout that is INVISIBLE stays INVISIBLE for either
    // argument.
    if (visible) {
      // Expand the loading layout if it is gone.
      if (loadingLayout?.visibility == View.GONE) {
        loadingLayout?.visibility = View.VISIBLE
      }
    } else {
      // Hide the loading layout if it is visible.
      if (loadingLayout?.visibility == View.VISIBLE) {
        loadingLayout?.visibility = View.GONE
      }
    }
  }

  fun applySlideOffset(slideOffset: Float) {
    // The two views fade in opposite directions, e.g. 0.3 gives the loading layout alpha 0.3 and
    // the toolbar 0.7; the loading layout is hidden only at exactly 0.
    loadingLayout?.alpha = slideOffset
    toolbar?.alpha = (1 - slideOffset)
    if (slideOffset == 0f) {
      setLoadingVisible(false)
    } else {
      setLoadingVisible(true)
    }
    if (slideOffset == 1f) {
      // INVISIBLE rather than GONE keeps the toolbar's space while it is hidden.
      toolbar?.visibility = View.INVISIBLE
    } else {
      toolbar?.visibility = View.VISIBLE
    }
  }

  fun onFragmentChanged() {
    drawerLayout?.closeDrawers()
  }

  fun unbind() {
    // Nothing to release.
  }
}
