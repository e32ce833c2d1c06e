/*
 * A fun interface with one method, so a Kotlin lambda can serve as the listener.
 */
package au.com.melmeren.point.net.engine

/**
 * Receives the errors that a running engine reports while it works.
 */
fun interface ErrorListener {
    fun onError(error: BDError)
}
