package unnamed

/**
 * What the trip history screen shows: the empty view while the first page loads, the list, or the
 * empty view when there are no trips.
 */
enum class ScreenState {
    Loading, List, Empty
}
