package unnamed

// Returns the success value, or the failure's exception wrapped in an ak
fun <T> Result<T>.wrapFailure(): Any? {
    return if (isSuccess) {
        getOrThrow()
    } else {
        // A failed Result always holds an exception, so the non-null assertion holds.
        ak(exceptionOrNull()!!)
    }
}
