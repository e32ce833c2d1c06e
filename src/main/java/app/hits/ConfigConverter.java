/*
 * A Retrofit converter that parses a short plain-text body into a Config, falling back to the
 * defaults when the second value is missing.
 */
package app.hits;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import config.Config;

/**
 * Reads a Config from a response body holding its two values, separated by a comma or white space.
 * A body with only the first value takes the second from the given defaults; an empty body gives
 * null.
 */
public final class ConfigConverter implements Converter<ResponseBody, Config> {
    private final Config defaults;

    public ConfigConverter(Config defaults) {
        this.defaults = defaults;
    }

    @Override
    public Config convert(ResponseBody body) throws IOException {
        String text = body.string().trim();
        if (text.isEmpty()) {
            return null;
        }
        // One or more commas or spaces separate the values: "5,10", "5, 10" and "5 10" all give 5
        // and 10, while "5" gives 5 and defaults.second.
        String[] values = text.split("[,\\s]+");
        return new Config(Integer.parseInt(values[0]),
                values.length > 1 ? Integer.parseInt(values[1]) : defaults.second);
    }
}
