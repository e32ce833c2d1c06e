/*
 * Declaration order follows the start sequence, so comparing ordinals compares phases.
 */
package com.dynatrace.agent.lifecycle.model

/**
 * The steps of an app start, in the order Android runs them.
 */
internal enum class AppStartupPhase {
    APPLICATION_ON_CREATE,
    ACTIVITY_ON_CREATE,
    ACTIVITY_ON_START,
    ACTIVITY_ON_RESUME,
}
