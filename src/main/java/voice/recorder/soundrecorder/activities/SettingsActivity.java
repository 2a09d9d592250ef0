/*
 * Shows SettingsFragment as the whole screen by placing it in the framework content view, without
 * a layout of its own.
 */
package voice.recorder.soundrecorder.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.recorder.viewer.SettingsFragment;

/** Hosts SettingsFragment. */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the framework fragment manager, not the support one; SettingsTest finds the
        // fragment through it.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
