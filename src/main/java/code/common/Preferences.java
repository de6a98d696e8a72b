package code.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one key-value store, shared by activities, fragments, adapters and services. set()
 * stages a value and commit() writes the staged values; get() gives "" for a missing key or a
 * stored null.
 */
public class Preferences {

    private static final String FILE = "teldebex_preferences";
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public Preferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String get(String key) {
        String value = preferences.getString(key, "");
        return value == null ? "" : value;
    }

    public void set(String key, String value) {
        editor.putString(key, value);
    }

    public void commit() {
        editor.commit();
    }
}
