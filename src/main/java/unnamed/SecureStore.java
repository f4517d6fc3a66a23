/*
 * Writes a map of string pairs into one named, private SharedPreferences file in a single
 * synchronous commit. Reads one string back, returning defValue when the key is absent. Keys not
 * in the map keep their old values.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Values kept in a named shared preferences file.
 */
public class SecureStore {

    public static void put(Context context, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public static String get(Context context, String name, String key, String defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
