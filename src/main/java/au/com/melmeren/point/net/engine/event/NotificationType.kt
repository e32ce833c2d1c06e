/*
 * Renaming a constant changes the stored and sent name, so existing rows and payloads would no
 * longer match it.
 */
package au.com.melmeren.point.net.engine.event

/**
 * Kind of a notification body sent to the server; Moshi and Room store the constant name.
 */
enum class NotificationType {
    ENTRY,
    EXIT,
    TEMPO,
    LIFECYCLE
}
