package au.com.melmeren.lang.exception

/**
 * Thrown by an operation that is not implemented.
 */
class NotImplemented : RuntimeException("Not implemented")
