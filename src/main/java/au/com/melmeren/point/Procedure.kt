/*
 * Because it is a fun interface, a plain Kotlin lambda can stand in for it.
 */
package au.com.melmeren.point

/**
 * A step to run once an asynchronous job has finished.
 */
fun interface Procedure {
    fun invoke()
}
