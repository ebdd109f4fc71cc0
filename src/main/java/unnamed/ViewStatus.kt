package unnamed

/**
 * The home screen's connection status (HomeViewModel.postStatus).
 */
enum class ViewStatus {
    DISCONNECTED
}
