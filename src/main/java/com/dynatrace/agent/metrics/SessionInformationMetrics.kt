package com.dynatrace.agent.metrics

/**
 * The session an event belongs to: the visitor (this installation's run), the session id and the
 * moment the session started, in epoch milliseconds.
 */
internal data class SessionInformationMetrics(
    val visitorId: Long,
    val sessionId: Long,
    val sessionStartTime: Long,
)
