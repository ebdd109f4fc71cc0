package unnamed

/**
 * FlagState carries a boolean; LoadingState and EmptyState carry no data.
 */
sealed class ScreenState2 {
    object LoadingState : ScreenState2()

    class FlagState(val value: Boolean) : ScreenState2()

    object EmptyState: ScreenState2()
}
