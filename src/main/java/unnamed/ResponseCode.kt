package unnamed

/** The callers' other name for the response codes. */
typealias ResponseCode = ErrorCode
