/*
 * Maps action strings carried in server messages to enum constants. Each constant holds its wire
 * string in `action`, and `fromAction` performs the reverse lookup.
 */
package unnamed

enum class ServerAction(val action: String) {

    LOG_OUT("log-out"),
    
    UPDATE_VEHICLES("update-vehicles"),
    UPDATE_VEHICLE_STATE("update-vehicle-state"),
    UPDATE_USERS("update-users"),
    UPDATE_TRIPS("update-trips"),

    INVALID_KEY("invalidate-key"),

    NOTIFY("notify"),

    SCHEDULE_UPDATED("update-vehicle"),
    SCHEDULE_ADDED("schedule_added"),
    SCHEDULE_STARTED("schedule_started"),
    SCHEDULE_ENDED("schedule_expired"),
    SCHEDULE_DELETED("schedule_deleted"),
    SCHEDULE_EXPIRING("schedule_expiring"),

    EVENT("event"),

    VEHICLE_ID("vehicleId"),

    UNKNOWN("unknown");
    
    companion object {
        fun fromAction(action: String?): ServerAction {
            // Linear scan in declaration order. A null or unmatched string returns UNKNOWN rather
            // than throwing.
            for (item in values()) {
                if (item.action == action) return item
            }
            return UNKNOWN
        }
    }
}
