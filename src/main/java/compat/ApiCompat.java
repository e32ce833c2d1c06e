/*
 * Static one-line wrappers around Android platform APIs (JobInfo content-URI triggers, ICU ULocale
 * builders, ExifInterface) and some Java collection and function helpers. Each method passes its
 * arguments unchanged to a single library call, so the behavior, exceptions and API-level limits
 * all come from that call. The methods share no state and need no call order.
 */
package compat;

import android.app.job.JobInfo;
import android.icu.util.ULocale;
import android.media.ExifInterface;
import android.net.Uri;

import com.rnmaps.maps.MapView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Function;

public abstract class ApiCompat {
    public static void addTriggerContentUri(JobInfo.Builder builder, JobInfo.TriggerContentUri triggerContentUri) {
        builder.addTriggerContentUri(triggerContentUri);
    }

    /**
     * The flags value goes to the platform constructor unchecked, so any validation happens there.
     */
    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * This duration and the one in setContentUpdateDelay are in milliseconds, as JobInfo.Builder
     * expects.
     */
    public static void setContentMaxDelay(JobInfo.Builder builder, long durationMs) {
        builder.setTriggerContentMaxDelay(durationMs);
    }

    public static void setContentUpdateDelay(JobInfo.Builder builder, long durationMs) {
        builder.setTriggerContentUpdateDelay(durationMs);
    }

    public static void setLanguageTag(ULocale.Builder builder, String languageTag) {
        builder.setLanguageTag(languageTag);
    }

    public static void clearExtensions(ULocale.Builder builder) {
        builder.clearExtensions();
    }

    public static ULocale.Builder newULocaleBuilder() {
        return new ULocale.Builder();
    }

    public static void setLocale(ULocale.Builder builder, ULocale uLocale) {
        builder.setLocale(uLocale);
    }

    /**
     * Any IOException from reading the descriptor propagates to the caller.
     */
    public static ExifInterface newExifInterface(FileDescriptor fileDescriptor) throws IOException {
        return new ExifInterface(fileDescriptor);
    }

    /**
     * The characteristic flags are only reported to consumers of the spliterator and are not
     * checked against the collection.
     */
    public static Spliterator spliteratorOf(Collection collection) {
        // The spliterator takes its size from the collection and walks it with the collection's
        // iterator.
        return Spliterators.spliterator(collection, Spliterator.IMMUTABLE | Spliterator.NONNULL | Spliterator.ORDERED);
    }

    public static void noop() {}

    /**
     * Map.replace changes the value only when the key is already mapped, so an absent key leaves
     * the map unchanged.
     */
    public static void replaceValue(Map map, Object key, HashMap value) {
        map.replace(key, value);
    }

    /**
     * The function's return value is discarded, so only its effect on the view matters.
     */
    public static void applyToMapView(Function function, MapView view) {
        function.apply(view);
    }
}
