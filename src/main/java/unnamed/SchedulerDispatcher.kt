package unnamed

import java.util.concurrent.RejectedExecutionException

import kotlin.coroutines.CoroutineContext

/**
 * Dispatcher backed by a [TaskScheduler]; tasks the scheduler rejects are handed to [FallbackExecutor].
 */
open class SchedulerDispatcher(
	val corePoolSize: Int,
	val maxPoolSize: Int,
	val idleWorkerKeepAliveNs: Long,
	val schedulerName: String) : BaseDispatcher() {
	/**
	 * Built once during construction from the primary constructor values; the secondary
	 * constructor supplies the default idle keep-alive.
	 */
	var scheduler = createScheduler()

	constructor(
		corePoolSize: Int = SchedulerDefaults.CORE_POOL_SIZE,
		maxPoolSize: Int = SchedulerDefaults.MAX_POOL_SIZE,
		schedulerName: String = "DefaultDispatcher"
	) : this(corePoolSize, maxPoolSize, SchedulerDefaults.DEFAULT_IDLE_KEEP_ALIVE_NS, schedulerName)

	override fun dispatch(context: CoroutineContext, block: Runnable) {
		try {
			scheduler.dispatch(block)
		} catch (e: RejectedExecutionException) {
			// A block the scheduler rejects still runs via FallbackExecutor; the exception is not
			// rethrown.
			FallbackExecutor.dispatch(context, block)
		}
	}

	/**
	 * Dispatches the block on the scheduler with the given task context; if the scheduler rejects it,
	 * a task is created from it and handed to [FallbackExecutor].
	 */
	fun dispatchTask(block: Runnable, context: TaskContext, fair: Boolean) {
		try {
			scheduler.dispatch(block, context, fair)
		} catch (e: RejectedExecutionException) {
			FallbackExecutor.dispatch(scheduler.createTask(block, context))
		}
	}

	fun limitedParallelism(parallelism: Int): ParallelDispatcher {
		// A parallelism of 0 or less throws IllegalArgumentException.
		require(parallelism > 0) { "Expected positive parallelism level, but have $parallelism" }
		return LimitedDispatcher(this, parallelism, DispatchMode.PROBABLY_BLOCKING)
	}

	fun createScheduler() = TaskScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)
}
