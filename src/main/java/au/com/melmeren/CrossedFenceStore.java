package au.com.melmeren;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.melmeren.point.data.MoshiProvider;
import au.com.melmeren.point.model.CrossedFenceDetails;

import com.squareup.moshi.JsonAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class CrossedFenceStore {
    /**
     * Names both the preferences file that is read and written and the substring
     * deleteCountableFilterFiles matches, so changing it changes both.
     */
    private final String prefsName = "CountableFilter";
    private final SharedPreferences prefs;
    private final Context context;

    public CrossedFenceStore(Context context) {
        this.context = context;
        // A null context leaves prefs null, and every method then does nothing or returns null.
        this.prefs = context == null ? null : context.getSharedPreferences(prefsName,0);
    }

    /**
     * Returns null, not an empty map, when there is no context or when any entry is not a String
     * or fails to parse; one bad entry discards the whole result.
     */
    public Map loadAll() {
        if (prefs == null) {
            return null;
        }

        try {
            Map<String, CrossedFenceDetails> result;
            JsonAdapter<CrossedFenceDetails> jsonAdapter = MoshiProvider.INSTANCE.getMoshi().adapter(CrossedFenceDetails.class);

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
        // apply() queues the write without reporting failure to the caller.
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
        if (context == null) {
            return;
        }

        File dir = new File("/data/data/" + context.getPackageName() + "/shared_prefs/");
        File[] files = dir.listFiles();

        if (files != null) {
            for (File file: files) {
                // Matches by substring, so every prefs file whose name contains the prefix is
                // deleted.
                if (file.getName().contains(prefsName)) {
                    file.delete();
                }
            }
        }

    }
}
