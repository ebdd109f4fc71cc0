/*
 * Drives a vehicle view pager and its title indicator inside a holder, switching views on whether
 * the adapter has pages and announcing page changes. After setupPager, each selected page is sent
 * as a local CURRENT_VEHICLE_CHANGED broadcast carrying a position extra. bindAdapter sets the
 * adapter and updates visibility on every data change. The other methods pass settings straight to
 * the pager and indicator.
 */
package unnamed

import android.content.Intent
import android.database.DataSetObserver
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcastManagerHelper
import androidx.viewpager.widget.ViewPager
import sg.qi.slick.view.CustomTitlePageIndicator
import sg.qi.slick.view.CustomViewPager
import sg.qi.slick.R

class VehiclePagerHolder(view: View)
    : BaseViewHolder(view) {

    private val emptyStateView by lazy { findView(R.id.emptyStateView) as View }
    private val contentView by lazy { findView(R.id.contentView) as View }
    private val loadingView by lazy { findView(R.id.loadingView) as View }
    private val placeholderView by lazy { findView(R.id.placeholderView) as View }
    private val viewPager by lazy { findView(R.id.viewPager) as CustomViewPager }
    private val titleIndicator by lazy { findView(R.id.titleIndicator) as CustomTitlePageIndicator }

    fun setupPager() {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                broadcastVehiclePosition(position)
            }
        })
        titleIndicator.setViewPager(viewPager)
    }

    fun bindAdapter(adapter: VehiclePagerAdapter) {
        viewPager.adapter = adapter
        // The visibility update runs only when the adapter reports a change, not at bind time, so
        // views keep their layout state until the first notification.
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                // Pager and indicator are shown only while the adapter has pages.
                val hasData = (viewPager.adapter?.count ?: 0) > 0
                // The empty branch leaves contentView and loadingView as they were; only the data
                // branch hides them.
                if (hasData) {
                    contentView.visibility = View.GONE
                    loadingView.visibility = View.GONE
                    viewPager.visibility = View.VISIBLE
                    titleIndicator.visibility = View.VISIBLE
                    placeholderView.visibility = View.VISIBLE
                } else {
                    viewPager.visibility = View.GONE
                    titleIndicator.visibility = View.GONE
                    placeholderView.visibility = View.GONE
                }
            }
        })
    }

    fun broadcastVehiclePosition(position: Int) {
        val intent = Intent("CURRENT_VEHICLE_CHANGED")
        intent.putExtra("position", position)
        // The broadcast stays inside this app's process; a receiver gets the zero-based index, for
        // example 2 after moving to the third vehicle.
        LocalBroadcastManagerHelper.getInstance(getContext())
                .sendBroadcast(intent)
    }

    fun setCurrentPage(p: Int) {
        // false switches pages at once, without the scroll animation.
        viewPager.setCurrentItem(p, false)
    }

    fun setOffscreenLimit(limit: Int) {
        viewPager.offscreenPageLimit = limit
    }

    fun getCurrentPage() = viewPager.currentItem

    fun setPagingEnabled(enabled: Boolean) {
        viewPager.setPagingEnabled(enabled)
        titleIndicator.setPagingEnabled(enabled)
    }

    fun setEmptyClickListener(listener: () -> Unit) {
        emptyStateView.setOnClickListener { listener.invoke() }
    }

    fun setPagerAlpha(alpha: Float) {
        titleIndicator.alpha = alpha
        // Only an alpha of exactly 0 removes the indicator from layout; any other value, even
        // 0.01, makes it visible again if it was gone.
        if (alpha == 0f) {
            titleIndicator.visibility = View.GONE
        } else {
            if (titleIndicator.visibility == View.GONE) {
                titleIndicator.visibility = View.VISIBLE
            }
        }
    }
}
