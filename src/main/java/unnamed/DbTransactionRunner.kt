/*
 * Runs a block against db directly when a transaction is already open, otherwise on a dispatcher:
 * an enclosing AbstractSessionReleader's interceptor, else the read-only or default one chosen by
 * readOnly.
 */
package unnamed

import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext

class DbTransactionRunner {

    companion object {
        @JvmStatic
        suspend fun <R> runInTransaction(db: af, readOnly: Boolean, block: Callable<R>): R =
            if (db.isOpen && db.inTransaction()) block.call()
            else {
                // prefer the interceptor of an enclosing transaction, if any
                val dispatcher = coroutineContext[AbstractSessionReleader]?.interceptor
                        ?: if (readOnly) db.readOnlyDispatcher else db.defaultDispatcher
                withContext(dispatcher) { block.call() }
            }
    }
}
