/*
 * Mirrors ids of R.string: record-screen status texts, toast, share and label texts, and the keys
 * of the settings entries. Code resolves the keys with getString to find preferences by name, as
 * PrefStore and SettingsTest do.
 */
package common;

import voice.recorder.soundrecorder.R;

/** Resource ids of kind string, read through this class. */
public final class StringRes {
    /**
     * The four record-screen states. RecordingTest shows the recording status followed by dots and
     * the paused status in upper case.
     */
    public static final int status_idle = R.string.status_idle;
    public static final int status_recording = R.string.status_recording;
    public static final int status_paused = R.string.status_paused;
    public static final int status_resumed = R.string.status_resumed;
    public static final int toast_recording_started = R.string.toast_recording_started;
    public static final int share_text = R.string.share_text;
    public static final int rate_toast = R.string.rate_toast;
    public static final int storage_location_label = R.string.storage_location_label;
    /**
     * These are keys, not display text: each resolves to the key of one entry on the preferences
     * screen.
     */
    public static final int pref_key_theme = R.string.pref_key_theme;
    public static final int pref_key_toggle = R.string.pref_key_toggle;
    public static final int pref_key_privacy = R.string.pref_key_privacy;
    public static final int pref_key_rate = R.string.pref_key_rate;
    public static final int pref_key_share = R.string.pref_key_share;
    public static final int pref_key_consent = R.string.pref_key_consent;
    public static final int pref_key_storage_location = R.string.pref_key_storage_location;
    public static final int pref_key_more_apps = R.string.pref_key_more_apps;
}
