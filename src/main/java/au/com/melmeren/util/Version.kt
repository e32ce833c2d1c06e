package au.com.melmeren.util

/**
 * A "major.minor.patch" version, sent with rule requests and returned in rule responses.
 */
data class Version(val major: Int, val minor: Int, val patch: Int)
