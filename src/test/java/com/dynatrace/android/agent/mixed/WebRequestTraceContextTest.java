/*
 * Checks the traceparent value: version 00, a 32-hex-digit trace id, a 16-hex-digit span id and a
 * flags byte. Passing false gives flags 01 and passing true gives 00. Each new context draws a
 * fresh trace id.
 */
package com.dynatrace.android.agent.mixed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WebRequestTraceContextTest {

    @Test
    public void traceparentCarriesTheIdsAndTheSampledFlag() {
        WebRequestTraceContext context = new WebRequestTraceContext();

        String sampled = context.getTraceparentId(false);

        assertTrue(sampled, sampled.matches("00-[0-9a-f]{32}-[0-9a-f]{16}-01"));
        assertEquals("00-" + context.getTraceId() + "-" + context.getSpanId() + "-00", context.getTraceparentId(true));
        assertNotEquals(context.getTraceId(), new WebRequestTraceContext().getTraceId());
    }
}
