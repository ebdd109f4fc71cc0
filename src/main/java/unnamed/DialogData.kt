package unnamed

/**
 * What the home screen's drivers sheet is asked to do (HomeViewModel.postDialog).
 */
enum class DialogData {
    COLLAPSED, EXPANDED
}
