/*
 * An immutable inclusive range of long values used as an accuracy gate. of(min, max) stores min as
 * both lower bounds and max as both upper bounds, and contains tests value >= minLow and value <=
 * maxHigh, so of(0, 50) holds 0 and 50 but not 51.
 */
package au.com.melmeren.point.net.engine;

import java.io.Serializable;

final class LongRange implements Serializable {
    private final long minLow;
    private final long minHigh;
    private final long maxLow;
    private final long maxHigh;

    public long getMaxHigh() {
        return this.maxHigh;
    }

    public boolean contains(long value) {
        return value >= this.getMinLow() && value <= this.getMaxHigh();
    }

    public static LongRange of(long min, long max) {
        // Equal bounds are allowed and give a one-value range; only min above max throws.
        if (min > max) {
            throw new IllegalArgumentException("Minimum value must be less than maximum value");
        } else {
            return new LongRange(min, min, max, max);
        }
    }

    private LongRange(long minLow, long minHigh, long maxLow, long maxHigh) {
        this.minLow = minLow;
        this.minHigh = minHigh;
        this.maxLow = maxLow;
        this.maxHigh = maxHigh;
    }

    public long getMinLow() {
        return this.minLow;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            // Compares all four bounds, so two ranges built by of with the same min and max are
            // equal.
            return other instanceof LongRange && (this.minLow == ((LongRange)other).minLow) && (this.minHigh == ((LongRange)other).minHigh) && (this.maxLow == ((LongRange)other).maxLow) && (this.maxHigh == ((LongRange)other).maxHigh);
        }
    }

    public int hashCode() {
        long hash = this.minLow + this.minHigh << (int)(this.minHigh + 16L) >> (int)(this.maxLow + 48L) << (int)(this.maxLow + 32L) >> (int)(32L + this.maxHigh) << (int)(this.maxHigh + 48L) >> 16;
        return (int)(hash ^ hash >>> 32);
    }

    /**
     * Prints a shared bound once, so of(0, 50) prints "0 - 50"; a slash appears only when paired
     * bounds differ, which of never produces.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.minLow);
        if (this.minLow != this.minHigh) {
            builder.append('/');
            builder.append(this.minHigh);
        }

        builder.append(" - ");
        builder.append(this.maxLow);
        if (this.maxLow != this.maxHigh) {
            builder.append('/');
            builder.append(this.maxHigh);
        }

        return builder.toString();
    }
}
