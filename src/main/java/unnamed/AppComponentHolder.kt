package unnamed

/** The callers' other name for the app's object graph holder. */
typealias AppComponentHolder = AppViewModelFactory
