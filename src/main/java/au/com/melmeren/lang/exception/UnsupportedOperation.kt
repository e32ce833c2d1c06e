package au.com.melmeren.lang.exception

/**
 * Thrown when an operation is not supported for the given arguments.
 */
class UnsupportedOperation : RuntimeException("Unsupported operation")
