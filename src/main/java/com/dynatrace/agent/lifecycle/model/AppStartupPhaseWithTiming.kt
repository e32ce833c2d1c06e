/*
 * Pairs an app startup phase with the Long start value recorded for it.
 */
package com.dynatrace.agent.lifecycle.model

internal data class AppStartupPhaseWithTiming(val phase: AppStartupPhase, val start: Long)
