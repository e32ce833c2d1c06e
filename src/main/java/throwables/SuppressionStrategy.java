package throwables;

/**
 * How one exception records another that was suppressed while it was thrown.
 */
public abstract class SuppressionStrategy {

    /**
     * Records value as suppressed by key.
     */
    public abstract void suppress(Throwable key, Throwable value);
}
