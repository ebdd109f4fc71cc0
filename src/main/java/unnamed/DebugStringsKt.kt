/*
 * Helpers that build short debug labels from an object's identity hash code and class name.
 */
package unnamed

import kotlin.coroutines.Continuation

/**
 * If the object's own toString throws, the label falls back to the class name.
 */
public fun Continuation<*>.toDebugString(): String =
    if (this is DispatchedContinuation<*>) toString() else runCatching { "$this@${hexAddress()}" }.getOrElse { "${javaClass.name}@${hexAddress()}" }

public fun Any.hexAddress(): String {
    return Integer.toHexString(System.identityHashCode(this))
}

public fun Any.classSimpleName(): String {
    return this::class.java.simpleName
}
