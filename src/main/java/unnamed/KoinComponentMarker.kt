package unnamed

/**
 * Marks a class that resolves its dependencies from the SDK's Koin.
 */
interface KoinComponentMarker
