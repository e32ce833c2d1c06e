/*
 * Classifies the device's current network by asking the ConnectivityManager for the active network
 * and checking its transports in a fixed order; a missing service or no active network both yield
 * NONE.
 */
package com.dynatrace.agent.metrics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.dynatrace.agent.common.connectivity.NetworkType

/**
 * Reads the kind of the active network from the ConnectivityManager.
 */
public class NetworkMetricsProvider(context: Context) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    public fun obtainNetworkType(): NetworkType {
        val manager = connectivityManager ?: return NetworkType.NONE
        val capabilities = manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }
            ?: return NetworkType.NONE
        // The first matching transport wins, so a network that reports both Wi-Fi and cellular
        // counts as WIFI; any transport other than these three gives OTHER.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            else -> NetworkType.OTHER
        }
    }
}
