/*
 * Holds a random trace id and span id, both generated once per instance, and formats them as a W3C
 * traceparent value.
 */
package com.dynatrace.android.agent.mixed;

import com.dynatrace.agent.util.HexGenerator;

public class WebRequestTraceContext {
    private final String traceId;
    private final String spanId;

    public WebRequestTraceContext() {
        this.traceId = HexGenerator.generateRandomHex(16);
        this.spanId = HexGenerator.generateRandomHex(8);
    }

    public String getTraceparentId(boolean dtWebRequestTracingDisabledForSession) {
        // The trailing field is the sampled flag: -00 when tracing is disabled for the session,
        // -01 otherwise.
        final String flags = dtWebRequestTracingDisabledForSession ? "-00" : "-01";
        // The result takes the form 00-<traceId>-<spanId>-01, with the ids unchanged between
        // calls.
        return "00-" + traceId + "-" + spanId + flags;
    }

    public String getSpanId() {
        return spanId;
    }

    public String getTraceId() {
        return traceId;
    }
}
