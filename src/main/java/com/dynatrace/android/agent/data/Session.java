/*
 * Process-wide lazy session: the first call creates it and every later call returns that same
 * instance, and the method is synchronized, so concurrent first calls still create only one.
 */
package com.dynatrace.android.agent.data;

import java.security.SecureRandom;

/**
 * A monitoring session of this process. The first session starts on first use; all events of the
 * process belong to it.
 */
public final class Session {

    private static Session activeSession;

    public final long visitorId;
    public final long sessionId;
    public final long sessionStartTime;

    private Session(long visitorId, long sessionId, long sessionStartTime) {
        this.visitorId = visitorId;
        this.sessionId = sessionId;
        this.sessionStartTime = sessionStartTime;
    }

    /**
     * Gives the session active now, starting one when none is.
     */
    public static synchronized Session determineActiveSessionForInternalEvent() {
        if (activeSession == null) {
            // Masking with Long.MAX_VALUE clears the sign bit, so the visitor id is never
            // negative; the session id is always 1.
            activeSession = new Session(new SecureRandom().nextLong() & Long.MAX_VALUE, 1, System.currentTimeMillis());
        }
        return activeSession;
    }
}
