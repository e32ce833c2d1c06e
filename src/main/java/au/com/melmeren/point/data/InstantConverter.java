/*
 * Converts an Instant to nullable epoch milliseconds and back for Room columns; null maps to null
 * in both directions.
 */
package au.com.melmeren.point.data;

import androidx.room.TypeConverter;

import org.threeten.bp.Instant;

public final class InstantConverter {
    @TypeConverter
    public final Long toEpochMillis(Instant instant) {
        // Precision below one millisecond is lost.
        return instant != null ? Long.valueOf(instant.toEpochMilli()) : null;
    }

    @TypeConverter
    public final Instant toInstant(Long epochMillis) {
        return epochMillis != null ? Instant.ofEpochMilli(epochMillis) : null;
    }
}
