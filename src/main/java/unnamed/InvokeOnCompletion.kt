package unnamed

/**
 * Job node that forwards the completion cause to [handler].
 */
class InvokeOnCompletion(job: Job, val handler: CompletionHandler) : JobNode<Job>(job) {
    /**
     * Forwards the cause unchanged, null included; handler exceptions reach the caller.
     */
    override fun invoke(cause: Throwable?) = handler.invoke(cause)
    override fun toString(): String = "InvokeOnCompletion[${classSimpleName()}@${hexAddress()}]"
}
