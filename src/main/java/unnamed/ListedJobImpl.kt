package unnamed

/**
 * This class implements the [ErrorState] interface to provide job state information
 * based on the provided [JobList].
 */
internal class ListedJobImpl(private val list: JobList) : ErrorState {

    /**
     * Returns the job list associated with this instance.
     *
     * @return The job list containing the state of the job.
     */
    override fun getList(): JobList = list

    /**
     * Returns a string representation of the ListedJobImpl instance.
     * If debug mode is enabled, the string describes the list with the state "New".
     *
     * @return A string that describes the job list state.
     */
    override fun toString(): String =
        if (isDebugEnabled()) getList().describe("New") else super.toString()

    /**
     * Indicates whether the job associated with this instance is active.
     *
     * @return Always `false`.
     */
    override val isActive: Boolean get() = false
}
