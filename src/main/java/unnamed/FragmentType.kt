package unnamed

/**
 * The screens the drawer's items post to HomeViewModel (MainActivity).
 */
enum class FragmentType {
    HOME, GARANGE, GEOFENCE, NOTIFICATIONS
}
