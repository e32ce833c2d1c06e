/*
 * Logs network events for networks that offer internet over Wi-Fi or cellular. start registers one
 * callback with the system ConnectivityManager, and stop unregisters that same callback instance.
 * Both do nothing if the service could not be obtained. The callback keeps no state; it only
 * writes log lines when a network becomes available, is lost, or changes capabilities.
 */
package au.com.melmeren.point.background

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import au.com.melmeren.point.net.engine.ContextLogger

internal class NetworkConnectivityListener(context: Context) : BackgroundTask {

    private val logger = ContextLogger(context)

    /**
     * The safe cast gives null when the service is not a ConnectivityManager, which turns start
     * and stop into no-ops.
     */
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * The request requires the internet capability, and a network matches if it uses either of the
     * two added transports.
     */
    private val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .build()

    private val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                logger.logMessage("Network,$network onAvailable",true,true)
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                // This is true only if the network both claims internet and has been validated, so
                // a captive-portal Wi-Fi that is not yet validated logs false.
                val hasInternet =
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            &&
                            networkCapabilities.hasCapability(
                                NetworkCapabilities.NET_CAPABILITY_VALIDATED
                            )
                logger.logMessage("Network,$network,capabilities changed,hasInternet: $hasInternet",true,true)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                logger.logMessage("Network,$network onLost",true,true)
            }

    }

    override fun stop() {
        connectivityManager?.run {
            unregisterNetworkCallback(networkCallback)
            logger.logMessage("Network,,end NetworkListener",true,true)
        }
    }

    override fun start() {
        connectivityManager?.run {
            registerNetworkCallback(networkRequest, networkCallback)
            logger.logMessage("Network,start NetworkListener",true,true)
        }
    }
}
