/*
 * Adapts a plain lambda into a SwipeRefreshLayout listener, calling it on every refresh.
 */
package unnamed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RefreshCallbackAdapter(val callback: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        callback()
    }
}
