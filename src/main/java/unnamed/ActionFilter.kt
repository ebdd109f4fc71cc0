/*
 * Passes only notifications whose action is among the actions given at construction; an empty set
 * passes nothing.
 */
package unnamed

import io.reactivex.functions.Predicate

internal class ActionFilter(private val actions: Array<out ServerAction>) : Predicate<AppNotification> {
    override fun test(notification: AppNotification): Boolean {
        return actions.contains(notification.action)
    }
}
