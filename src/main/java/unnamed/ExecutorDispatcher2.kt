/*
 * Wraps a given Executor as an ExecutorDispatcher through getExecutor.
 */
package unnamed

import java.util.concurrent.Executor

class ExecutorDispatcher2(private val executor: Executor) : ExecutorDispatcher() {

    override fun getExecutor(): Executor = executor
}
