/*
 * A coroutine with a Unit result that routes uncaught failures to handleCoroutineException with
 * its context and reports them as handled.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal open class UnitCoroutine(
    parentContext: CoroutineContext,
    active: Boolean
) : AbstractCoroutine<Unit>(parentContext, active) {
    override fun handleJobException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}
