package unnamed

/**
 * A vehicle the cached trips can be filtered by.
 */
data class TripSummary(val name: String, val vin: String)
