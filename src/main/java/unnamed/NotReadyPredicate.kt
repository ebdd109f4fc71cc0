/*
 * Inverts a boolean, so a filter passes only false values.
 */
package unnamed

import io.reactivex.functions.Predicate

internal object NotReadyPredicate : Predicate<Boolean> {
    override fun test(ready: Boolean): Boolean {
        return !ready
    }
}
