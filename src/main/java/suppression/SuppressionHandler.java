package suppression;

/**
 * Mode 0 ignores the suppressed exception; every other mode records it with
 * {@link Throwable#addSuppressed addSuppressed}.
 */
public final class SuppressionHandler extends throwables.SuppressionStrategy {
    public final int mode;

    public SuppressionHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public final void suppress(final Throwable key, final Throwable value) {
        // Any mode other than 0, including negative values, records the exception on key.
        switch (mode) {
            case 0:
                break;
            default:
                key.addSuppressed(value);
                break;
        }
    }
}
