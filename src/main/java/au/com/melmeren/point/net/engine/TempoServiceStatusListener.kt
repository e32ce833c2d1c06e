/*
 * A Kotlin fun interface, so callers can pass a lambda for the result.
 */
package au.com.melmeren.point.net.engine

/**
 * Answers a Tempo start; a null error means Tempo started.
 */
fun interface TempoServiceStatusListener {
    fun onTempoResult(error: BDError?)
}
