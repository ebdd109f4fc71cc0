package unnamed

import kotlin.coroutines.CoroutineContext

internal inline fun CoroutineContext.checkCompletion() {
    // check if the job has been completed and no longer active
    val job = this[ul.e]
    // Throws once the context's job is inactive. Without a job, nothing is checked.
    if (job != null && !job.isActive) throw job.e()
}
