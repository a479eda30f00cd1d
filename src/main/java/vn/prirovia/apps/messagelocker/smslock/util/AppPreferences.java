/*
 * Reads and writes strings in the app's default SharedPreferences, using the text of a string
 * resource as the key, for example R.string.pref_key_password. Each instance opens one editor that
 * gathers every put until save applies them.
 */
package vn.prirovia.apps.messagelocker.smslock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String settings in the default prefs, keyed by the value of a string resource. Values given to
 * put are stored when save is called.
 */
public class AppPreferences {
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Shared by all puts on this instance; puts that are never saved are lost when the instance is
     * dropped.
     */
    private final SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public String get(int keyResId) {
        // Reads from prefs, not from the editor, so a value put but not yet saved is not returned.
        return prefs.getString(context.getString(keyResId), null);
    }

    public void put(int keyResId, String value) {
        // The key is resolved on each call, so the stored key is the resource's current text.
        editor.putString(context.getString(keyResId), value);
    }

    public void save() {
        editor.apply();
    }
}
