/*
 * Fold step that counts the ThreadContextElements in a context, starting from 0.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

object CountElements : Lambda<Any?>(2), (Any?, CoroutineContext.Element) -> Any? {
    override operator fun invoke(countOrElement: Any?, element: CoroutineContext.Element): Any? =
        if (element is ThreadContextElement<*>) {
            @Suppress("NAME_SHADOWING")
            val countOrElement = countOrElement as? Int
                ?: 1
            // Folding from 0 with no elements gives 0, with one gives that element itself, and
            // with two gives 2 (the element is not an Int, so 1, then plus 1).
            if (countOrElement == 0) element else countOrElement + 1
        } else countOrElement
}
