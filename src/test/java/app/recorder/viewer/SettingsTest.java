/*
 * Robolectric tests of the settings screen, opened from the main menu. It lists its entries, and
 * each entry starts its screen or intent. The checkbox mirrors PrefStore, and the storage entry
 * shows the Music/SoundRecorder/ folder. The consent entry exists only while ConsentManager says
 * consent is required.
 */
package app.recorder.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import common.IdRes;
import common.PrefStore;
import common.StringRes;
import consent.ConsentManager;
import voice.recorder.soundrecorder.TestApp;
import voice.recorder.soundrecorder.activities.MainActivity;
import voice.recorder.soundrecorder.activities.SettingsActivity;
import voice.recorder.soundrecorder.activities.ThemeActivity;
import voice.recorder.soundrecorder.privacy.PrivacyActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity activity;
    private SettingsFragment fragment;

    @After
    public void tearDown() {
        // The consent flag is static, so it is reset after each test to keep later tests at false.
        ConsentManager.setConsentOptionRequired(false);
    }

    /** Opens the settings the way a user does: the main screen's menu item. */
    private void open() throws Exception {
        TestApp.mediaStore();
        MainActivity main = TestApp.start().get();
        // Clicking the menu item only records the started activity; the settings activity is then
        // built from that intent.
        shadowOf(main).clickMenuItem(IdRes.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // SettingsActivity puts its fragment into the framework content view, so it is found there
        // by that id.
        fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(int key) {
        // Looks an entry up by its key string; the result is null when the screen has no such
        // entry.
        return fragment.findPreference(activity.getString(key));
    }

    private Intent click(int key) {
        Preference preference = pref(key);
        // Calls the click listener directly rather than clicking the list row, then returns the
        // next activity started, or null when none was.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpens(Class<? extends Activity> screen, String title, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the target screen from the same intent and checks the title it gets.
        assertEquals(title, Robolectric.buildActivity(screen, intent).setup().get().getTitle().toString());
    }

    @Test
    public void menuOpensSettingsWithItsPreferences() throws Exception {
        open();
        // The framework list view must hold at least eight rows.
        assertTrue(((ListView) activity.findViewById(android.R.id.list)).getCount() >= 8);
    }

    @Test
    public void entriesStartTheirScreens() throws Exception {
        open();
        assertOpens(ThemeActivity.class, "Theme", click(StringRes.pref_key_theme));
        assertOpens(PrivacyActivity.class, "Privacy policy", click(StringRes.pref_key_privacy));

        // Rate opens the app's details page in the store app and shows the rate toast.
        Intent rate = click(StringRes.pref_key_rate);
        assertEquals("market://details?id=voice.recorder.soundrecorder", rate.getDataString());
        assertEquals("com.android.vending", rate.getPackage());
        assertEquals(activity.getString(StringRes.rate_toast), ShadowToast.getTextOfLatestToast());

        Intent share = click(StringRes.pref_key_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(StringRes.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // More apps opens a publisher search in the store app.
        Intent more = click(StringRes.pref_key_more_apps);
        assertTrue(more.getDataString().startsWith("market://search?q=pub:"));
        assertEquals("com.android.vending", more.getPackage());
    }

    @Test
    public void checkboxShowsAndStoresTheOption() throws Exception {
        // Stored before opening, so the checkbox must start checked from the stored value.
        PrefStore.setOptionEnabled(org.robolectric.RuntimeEnvironment.getApplication(), true);
        open();
        CheckBoxPreference toggle = (CheckBoxPreference) pref(StringRes.pref_key_toggle);
        assertTrue(toggle.isChecked());
        // Calls the change listener directly with false; the stored value must follow it.
        toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, false);
        assertFalse(PrefStore.isOptionEnabled(activity));
    }

    @Test
    public void storageLocationShowsTheMusicFolder() throws Exception {
        open();
        String path = Environment.getExternalStorageDirectory() + "/Music/SoundRecorder/";
        // The summary is the external storage root followed by /Music/SoundRecorder/.
        assertEquals(path, pref(StringRes.pref_key_storage_location).getSummary());
        click(StringRes.pref_key_storage_location);
        // The toast text is the label, a colon and the same path.
        assertEquals(activity.getString(StringRes.storage_location_label) + ":" + path, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentEntryFollowsWhetherConsentIsRequired() throws Exception {
        open();
        // The consent entry is absent by default.
        assertNull(pref(StringRes.pref_key_consent));

        ConsentManager.setConsentOptionRequired(true);
        // A fresh settings screen, opened after the flag was set.
        open();
        assertNotNull(pref(StringRes.pref_key_consent));
        click(StringRes.pref_key_consent);
        // Clicking the entry must leave a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
