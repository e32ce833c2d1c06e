/*
 * Persists crossed-fence details in a private preferences file, one JSON string per key, converted
 * with the shared Moshi instance. saveEntry and removeEntry change single keys, loadAll reads
 * every key back into a map, and deleteCountableFilterFiles empties the file. A null context
 * leaves prefs null, so every write becomes a no-op and loadAll returns null.
 */
package au.com.melmeren;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.melmeren.point.data.MoshiProvider;
import au.com.melmeren.point.model.CrossedFenceDetails;

import com.squareup.moshi.JsonAdapter;

import java.util.HashMap;
import java.util.Map;

public final class CrossedFenceStore {
    /**
     * Names the preferences file that is read, written and cleared.
     */
    private final String prefsName = "CountableFilter";
    private final SharedPreferences prefs;
    private final Context context;

    public CrossedFenceStore(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE. prefs stays null when no context is given, and the null
        // checks in each method rely on that.
        this.prefs = context == null ? null : context.getSharedPreferences(prefsName,0);
    }

    public Map<String, CrossedFenceDetails> loadAll() {
        if (prefs == null) {
            return null;
        }

        try {
            Map<String, CrossedFenceDetails> result;
            JsonAdapter<CrossedFenceDetails> jsonAdapter = MoshiProvider.INSTANCE.getMoshi().adapter(CrossedFenceDetails.class);

            // Every value is cast to String, so a non-string entry in the file, or JSON that
            // cannot be parsed, throws and makes the whole load return null rather than skipping
            // that key.
            Map<String, ?> allEntries = prefs.getAll();
            result = new HashMap<String, CrossedFenceDetails>();
            for (String key : allEntries.keySet()) {
                String fenceJson = (String) allEntries.get(key);
                if (fenceJson != null) {
                    CrossedFenceDetails crossedFenceDetails = jsonAdapter.fromJson(fenceJson);
                    result.put(key, crossedFenceDetails);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public void saveEntry(String key, CrossedFenceDetails crossedFenceDetails) {
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        JsonAdapter<CrossedFenceDetails> jsonAdapter = MoshiProvider.INSTANCE.getMoshi().adapter(CrossedFenceDetails.class);
        String fenceJson = jsonAdapter.toJson(crossedFenceDetails);
        editor.putString(key, fenceJson);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // loadAll straight afterwards already sees the new entry.
        editor.apply();
    }

    public void removeEntry(String key) {
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key).apply();
    }

    public void deleteCountableFilterFiles() {
        if (prefs == null) {
            return;
        }

        // Clearing through the editor also empties the loaded copy, which a later apply() would
        // otherwise write back.
        prefs.edit().clear().apply();
    }
}
