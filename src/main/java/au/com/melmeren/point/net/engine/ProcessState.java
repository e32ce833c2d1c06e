/*
 * Two package-private constants that code outside this package cannot name.
 */
package au.com.melmeren.point.net.engine;

/**
 * Whether the tracker delivers fixes through the foreground callback or the background PendingIntent.
 */
enum ProcessState {
    FOREGROUND, BACKGROUND
}
