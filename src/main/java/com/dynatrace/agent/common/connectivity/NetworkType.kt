/*
 * A plain enum with five public constants and no extra fields.
 */
package com.dynatrace.agent.common.connectivity

/**
 * The kind of network the device uses; NONE when it has no network.
 */
public enum class NetworkType {
    WIFI,
    CELLULAR,
    ETHERNET,
    OTHER,
    NONE,
}
