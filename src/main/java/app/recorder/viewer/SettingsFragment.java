/*
 * Builds the settings screen from a preference XML resource and gives each preference, found by
 * its key, a click or change handler. onCreate loads the XML first and then looks up every item
 * with findPreference, so each key must exist in that XML. A null lookup makes the listener call
 * that follows it throw. The handlers open other activities, send market intents built by two
 * private helpers, send a plain-text share intent, or call ConsentManager. The checkbox mirrors a
 * flag kept in PrefStore, and the storage item shows a path chosen by OS version.
 */
package app.recorder.viewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.widget.Toast;

import voice.recorder.soundrecorder.activities.ThemeActivity;
import voice.recorder.soundrecorder.privacy.PrivacyActivity;

import common.PrefStore;
import common.StringRes;
import common.XmlRes;

import consent.ConsentManager;

/**
 * Fragment class that handles the settings screen.
 * It inflates the preference XML and wires up the preference actions.
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * Fragments are recreated by the framework through this public no-argument constructor, so it
     * must stay available.
     */
    public SettingsFragment() {
        // Default constructor required for Fragment instantiation
    }

    /**
     * Opens the Play Store search page for the publisher's apps.
     */
    private void openMarketSearch() {
        // Any failure to launch is caught and only printed, so the tap then does nothing visible,
        // for example ActivityNotFoundException when no app handles market URIs.
        try {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://search?q=pub:Sample Apps Dev"));

            // When this passes, the intent is limited to the com.android.vending package; if that
            // app is missing, startActivity throws and the catch below absorbs it.
            if (!TextUtils.isEmpty("com.android.vending")) {
                // Optional package restriction to Play Store app
                i.setPackage("com.android.vending");
            }

            startActivity(i); // Open market app
        } catch (Exception e) {
            e.printStackTrace(); // Log any market launch errors
        }
    }

    /**
     * Opens the Play Store page for this app.
     */
    private void openMarketDetails() {
        try {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            // A details URI with this app's package id opens its own listing rather than a search.
            i.setData(Uri.parse("market://details?id=voice.recorder.soundrecorder"));

            if (!TextUtils.isEmpty("com.android.vending")) {
                i.setPackage("com.android.vending");
            }

            startActivity(i); // Open app's Play Store page
        } catch (Exception e) {
            e.printStackTrace(); // Log any market launch errors
        }
    }

    /**
     * Sends the share text through an ACTION_SEND intent.
     */
    private void shareApp() {
        // No target app is set, so the system resolves any activity that accepts text/plain.
        String shareMsg = getString(StringRes.share_text);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);

        startActivity(shareIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load preferences from XML resource
        addPreferencesFromResource(XmlRes.preferences);

        // -------------------- Theme Setting --------------------
        String theme =  getString(StringRes.pref_key_theme);
        // findPreference returns null for a key the XML lacks, and the next line would then throw.
        Preference pref_theme = findPreference(theme);

        pref_theme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled once ThemeActivity is started.
                startActivity(new Intent(getActivity(), ThemeActivity.class));
                return true;
            }
        });

        // -------------------- Toggle Application Setting --------------------
        String toggleKey = getResources().getString(StringRes.pref_key_toggle);
        // The cast needs the XML to declare this key as a CheckBoxPreference; any other type
        // throws ClassCastException.
        CheckBoxPreference togglePreference = (CheckBoxPreference) findPreference(toggleKey);

        // Set current checkbox state from the stored value
        togglePreference.setChecked(PrefStore.isOptionEnabled(getActivity()));

        togglePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // A CheckBoxPreference delivers its new value as a Boolean, which is stored before
                // returning true so the checkbox also commits the new state.
                PrefStore.setOptionEnabled(getActivity(), (Boolean) o);
                return true;
            }
        });

        // -------------------- Privacy Settings --------------------
        Preference privacy_settings = findPreference(getString(StringRes.pref_key_privacy));
        privacy_settings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The preference's own context builds the intent; capturing privacy_settings
                    // works because it is effectively final.
                    Intent intent = new Intent(privacy_settings.getContext(), PrivacyActivity.class);
                    startActivity(intent); // Open PrivacyActivity
                } catch (Exception e) {
                    // Ignore exception silently
                }
                // Unlike the other handlers here, this one reports the click as not handled.
                return false;
            }
        });

        // -------------------- Rate Us --------------------
        Preference set_files_rate = findPreference(getString(StringRes.pref_key_rate));
        set_files_rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The toast still shows if the launch fails, because openMarketDetails absorbs its
                // own exceptions.
                openMarketDetails(); // Open Play Store for this app
                Toast toast = Toast.makeText(getActivity(), getString(StringRes.rate_toast), Toast.LENGTH_LONG);
                toast.show();
                return true;
            }
        });

        // -------------------- Share App --------------------
        Preference set_files_share = findPreference(getString(StringRes.pref_key_share));
        set_files_share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                shareApp();
                return true;
            }
        });

        // -------------------- Consent --------------------
        Preference consentPreference = findPreference(getString(StringRes.pref_key_consent));
        consentPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The form callback does nothing, and any exception from showing the form is
                    // dropped while the click still counts as handled.
                    ConsentManager.showConsentForm(getActivity(), consentForm -> {
                        // No action needed
                    });
                } catch (Exception e) {
                    // Ignore errors
                }
                return true;
            }
        });

        // Remove the consent preference when it is not required
        try {
            // The category key here is a literal rather than a string resource; if the lookup or
            // removal throws, the catch leaves the consent item visible.
            if (!ConsentManager.getInstance(getActivity()).isConsentOptionRequired()) {
                PreferenceCategory otherSettings = (PreferenceCategory) findPreference("pref_other");
                otherSettings.removePreference(consentPreference);
            }
        } catch (Exception e) {
            // Avoid crashing on error
        }

        // -------------------- Storage Location Display --------------------
        Preference set_files_storage_location = findPreference(getString(StringRes.pref_key_storage_location));
        String storagePath;

        // On Android 10 and later (SDK_INT 29 or above) the shown path ends in
        // /Music/SoundRecorder/, and below that in /SoundRecorder/.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            storagePath = Environment.getExternalStorageDirectory().toString() + "/Music/SoundRecorder/";
        } else {
            storagePath = Environment.getExternalStorageDirectory().toString() + "/SoundRecorder/";
        }

        // The path is computed once in onCreate and shown as static summary text.
        set_files_storage_location.setSummary(storagePath);
        set_files_storage_location.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // storagePath is assigned exactly once in the branches above, so it is effectively
                // final and the listener can capture it for the toast.
                Toast toast = Toast.makeText(getActivity(), getString(StringRes.storage_location_label) + ":" + storagePath, Toast.LENGTH_LONG);
                toast.show();
                return true;
            }
        });

        // -------------------- More Apps --------------------
        Preference set_more_apps = findPreference(getString(StringRes.pref_key_more_apps));
        set_more_apps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens a market search for the publisher's apps through the same try-and-print
                // handling as the details page.
                openMarketSearch(); // Open Play Store to search other apps
                return true;
            }
        });
    }
}
