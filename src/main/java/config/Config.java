/*
 * Immutable pair of integers, set once in the constructor and read through the public final
 * fields.
 */
package config;

/** Two integer settings, as app.hits.ConfigConverter reads them from a server's answer. */
public final class Config {
    public final int first;
    public final int second;

    public Config(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
