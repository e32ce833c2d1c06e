package com.dynatrace.agent.events.enrichment

import com.dynatrace.agent.common.connectivity.NetworkType
import com.dynatrace.agent.metrics.NetworkMetricsProvider

/**
 * Fetches the network metrics from NetworkMetricsProvider and converts the [com.dynatrace.agent.common.connectivity.NetworkType]
 * to an enrichment string to add them to the enrichment attributes.
 */
public class NetworkMetricsSupplier(
  private val networkMetricsProvider: NetworkMetricsProvider,
) : AttributeSupplier {

  override fun supply(): List<EnrichmentAttribute> {
    return buildList {
      // The when has no else branch, so adding a NetworkType value breaks compilation until it
      // gets its own label here; the mapped value is never null.
      addAttributeIfValueNotNull(
        "network.connection.type",
        when (networkMetricsProvider.obtainNetworkType()) {
          NetworkType.WIFI -> "wifi"
          NetworkType.CELLULAR -> "cell"
          NetworkType.ETHERNET -> "wired"
          NetworkType.OTHER -> "unknown"
          NetworkType.NONE -> "unavailable"
        },
      )
    }
  }
}
