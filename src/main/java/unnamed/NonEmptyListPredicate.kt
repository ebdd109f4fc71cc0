/*
 * An Rx predicate that passes a list of notification settings only when it holds at least one
 * item.
 */
package unnamed

import io.reactivex.functions.Predicate

/**
 * Filter out any empty list.
 */
class NonEmptyListPredicate : Predicate<List<NotificationSetting>> {
    companion object {
        val instance = NonEmptyListPredicate()
    }

    override fun test(it: List<NotificationSetting>): Boolean {
        return !it.isEmpty()
    }
}
