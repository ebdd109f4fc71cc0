/*
 * A cancellation exception tied to a Job. Its stack trace is captured only when
 * DebugFlags.STACK_TRACE_RECOVERY is on, and in that mode it can copy itself.
 */
package unnamed

import java.util.concurrent.CancellationException

import kotlin.jvm.JvmField

public class JobCancellationException(
    message: String,
    cause: Throwable?,
    /**
     * The job that was cancelled.
     */
    @JvmField
    public val job: Job
) : CancellationException(message), CopyableThrowable<JobCancellationException> {
    /**
     * The superclass gets only the message, so a non-null cause is attached here.
     */
    init {
        if (cause != null) initCause(cause)
    }

    /**
     * Returning this skips capturing stack frames on every cancellation.
     */
    override fun fillInStackTrace(): Throwable {
        if (DebugFlags.STACK_TRACE_RECOVERY) {
            return super.fillInStackTrace()
        }
        return this
    }

    /**
     * Creates a copy with this exception as its cause, or null when stack trace recovery is off.
     */
    override fun createCopy(): JobCancellationException? =
        if (DebugFlags.STACK_TRACE_RECOVERY) JobCancellationException(message!!, this, job) else null

    /**
     * Equality and hashCode both use message, job and cause.
     */
    override fun equals(other: Any?): Boolean =
        other === this ||
                other is JobCancellationException && other.message == message && other.job == job && other.cause == cause

    override fun hashCode(): Int =
        (message!!.hashCode() * 31 + job.hashCode()) * 31 + (cause?.hashCode() ?: 0)

    override fun toString(): String =
        super.toString() + "; job=" + job
}
