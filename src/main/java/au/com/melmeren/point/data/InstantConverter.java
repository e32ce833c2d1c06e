package au.com.melmeren.point.data;

import org.threeten.bp.Instant;

public final class InstantConverter {
    /**
     * Null maps to null both ways. Values are epoch milliseconds, so precision below a millisecond
     * is lost.
     */
    public final Long toEpochMillis(Instant instant) {
        return instant != null ? Long.valueOf(instant.toEpochMilli()) : null;
    }

    public final Instant toInstant(Long epochMillis) {
        return epochMillis != null ? Instant.ofEpochMilli(epochMillis) : null;
    }
}
