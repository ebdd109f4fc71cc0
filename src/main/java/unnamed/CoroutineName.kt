package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * User-specified name of coroutine.
 */
public data class CoroutineName
/**
 * Creates a coroutine context element with a given name.
 */
public constructor(
    /**
     * User-defined name.
     */
    public val name: String
) : AbstractCoroutineContextElement(CoroutineName.Key) {

    /**
     * Key for [CoroutineName] instance in the coroutine context.
     */
    public companion object Key : CoroutineContext.Key<CoroutineName>

    /**
     * Formats coroutine context element in format `CoroutineName(name)`.
     */
    override fun toString(): String = "CoroutineName($name)"
}
