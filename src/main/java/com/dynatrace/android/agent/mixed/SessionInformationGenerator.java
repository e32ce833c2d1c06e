/*
 * Copies a Session's visitor id, session id and start time into a SessionInformationMetrics; a
 * null session throws NullPointerException on the first field read.
 */
package com.dynatrace.android.agent.mixed;

import com.dynatrace.agent.metrics.SessionInformationMetrics;
import com.dynatrace.android.agent.data.Session;

final class SessionInformationGenerator {

    private SessionInformationGenerator() {
    }

    static SessionInformationMetrics generate(Session session) {
        return new SessionInformationMetrics(session.visitorId, session.sessionId, session.sessionStartTime);
    }
}
