/*
 * Holds an application id with its url as one value-compared pair.
 */
package com.dynatrace.agent.storage.db

internal data class EndPointInfo(val applicationId: String, val url: String)
