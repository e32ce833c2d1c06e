/*
 * Holds an app version as a numeric code and an optional, nullable name.
 */
package com.dynatrace.agent.metrics

internal data class AppVersion(val versionCode: Long, val versionName: String?)
