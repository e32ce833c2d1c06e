package au.com.melmeren.point.net.engine

import android.os.Parcelable

/**
 * Class which represents an error from the SDK
 * containing an error code, reason and fatality flag.
 *
 * Applications, when registered, will receive this Error through
 * [BluedotServiceReceiver]
 */
abstract class BDError : Parcelable {
    /**
     * Receivers match on these numeric values, so existing codes must not be renumbered. Codes 5
     * and 6 are not defined in this set.
     */
    companion object {
        const val ERROR_CODE_GENERIC = 0
        const val ERROR_CODE_NETWORK = 1
        const val ERROR_CODE_LOCATION_SERVICE_NOT_ENABLED = 2
        const val ERROR_CODE_AUTHENTICATION_ERROR = 3
        const val ERROR_CODE_RULE_DOWNLOAD_ERROR = 4
        const val ERROR_CODE_LOCATION_SERVICE_PERMISSIONS = 7
        const val ERROR_CODE_FOREGROUND_NOTIFICATION_NOT_SET = 8
        const val ERROR_CODE_CUSTOM_METADATA_NOT_SET = 9
        const val ERROR_CODE_DISK_FULL = 10
        const val ERROR_CODE_INVALID_DESTINATION_ID = 11
        const val ERROR_CODE_TEMPO_ALREADY_RUNNING = 12
        const val ERROR_CODE_REMOTE_CONFIG_ERROR = 13
        const val ERROR_CODE_GEO_TRIGGER_ERROR = 14
        const val ERROR_CODE_TEMPO_ERROR = 15
        const val ERROR_CODE_FORBIDDEN_ERROR = 16
        const val ERROR_CODE_PERSISTENCE_ERROR = 17
    }
    /**
     * Error code of Error
     */
    abstract val errorCode: Int
    /**
     * Reason of Error
     */
    abstract val reason: String?
    /**
     * Attribute noting if this error is fatal.
     */
    abstract val isFatal: Boolean
}
