/*
 * Binds a driver list section. setUp must be called first because it stores the adapter that
 * updateItems and setFilterActive read; the lateinit field throws if read earlier. Views are
 * looked up by id only on first access. updateItems hands the list to the adapter and then shows
 * either the list or the empty layout. setFilterActive swaps the title text and forwards the flag
 * to the adapter.
 */
package unnamed

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class DriversView(view: View) : BaseViewHolder(view) {

    private lateinit var adapter: DriverListAdapter

    val recyclerView by lazy {
        findView(R.id.list) as RecyclerView
    }
    val titleText by lazy {
        findView(R.id.titleText) as AppCompatTextView
    }
    val emptyLayout by lazy {
        findView(R.id.emptyLayout) as LinearLayout
    }

    val messageText by lazy {
        findView(R.id.messageText) as AppCompatTextView
    }

    fun setUp(layoutManager: GridLayoutManager, adapter: DriverListAdapter) {
        layoutManager.isAutoMeasureEnabled = true
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = true
        this.adapter = adapter
    }

    fun setMessageVisibility(visibility: Int) {
        messageText.visibility = visibility
    }

    fun setTitleVisibility(visibility: Int) {
        titleText.visibility = visibility
    }

    /**
     * Only reveals the message; the title's visibility is left as it is.
     */
    fun showMessage() {
        setMessageVisibility(View.VISIBLE)
    }

    /**
     * Uses GONE rather than INVISIBLE so both views stop taking layout space.
     */
    fun hideTitleAndMessage() {
        setTitleVisibility(View.GONE)
        setMessageVisibility(View.GONE)
    }

    fun addDecoration(decoration: DividerDecoration) {
        recyclerView.addItemDecoration(decoration)
    }

    /**
     * Visibility follows the adapter's count after setItems, so any list the adapter reports as
     * zero items hides the list and shows emptyLayout.
     */
    fun updateItems(items: List<Driver>?) {
        adapter.setItems(items)
        if (adapter.itemCount == 0) {
            recyclerView.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }
    }

    fun setFilterActive(active: Boolean) {
        titleText.setText(when (active) {
            true -> {
                R.string.drivers_with_established_rules
            }
            false -> {
                R.string.drivers_with_established_rules_2
            }
        })
        adapter.setFilterActive(active)
    }

    fun setTitleAlpha(alpha: Float) {
        titleText.alpha = alpha
    }
}
