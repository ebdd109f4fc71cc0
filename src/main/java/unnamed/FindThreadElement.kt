/*
 * Fold step that keeps the first ThreadContextElement it meets and ignores every later element;
 * the result is null if the context has none.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

object FindThreadElement : Lambda<ThreadContextElement<*>?>(2), (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? {
    override operator fun invoke(found: ThreadContextElement<*>?, element: CoroutineContext.Element): ThreadContextElement<*>? =
        found ?: element as? ThreadContextElement<*>
}
