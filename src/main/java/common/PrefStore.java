/*
 * Reads and writes one boolean in the default shared preferences, keyed by the pref_key_toggle
 * string, the same key as the settings checkbox.
 */
package common;

import android.content.Context;
import android.preference.PreferenceManager;

/** The settings' toggle, kept in the default shared preferences under its preference key. */
public final class PrefStore {

    /**
     * Returns false when nothing has been stored yet.
     */
    public static boolean isOptionEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(StringRes.pref_key_toggle), false);
    }

    public static void setOptionEnabled(Context context, boolean enabled) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // following read sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(StringRes.pref_key_toggle), enabled).apply();
    }
}
