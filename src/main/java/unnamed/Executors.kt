/*
 * Reuses the dispatcher a DispatcherCachingExecutor already holds; any other executor gets
 * wrapped.
 */
package unnamed

import java.util.concurrent.Executor
import kotlin.jvm.JvmName

@JvmName("from")
fun Executor.asCoroutineDispatcher(): Dispatcher =
    ((this as? DispatcherCachingExecutor)?.dispatcher) ?: ExecutorDispatcher2(this)
