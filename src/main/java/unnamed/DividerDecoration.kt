package unnamed

/** The callers' name for RecyclerView's divider decoration. */
typealias DividerDecoration = androidx.recyclerview.widget.DividerItemDecoration
