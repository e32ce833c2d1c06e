/*
 * Parts are appended with StringBuilder.append(Object), so concat("id=", 7, null) gives id=7null.
 */
package text;

/**
 * Builds messages from several parts without a format string.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * Joins the string forms of the parts in order; a null part reads "null".
     */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
