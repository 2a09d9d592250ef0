package voice.recorder.soundrecorder.activities;

import androidx.appcompat.app.AppCompatActivity;

/** The theme screen: it opens with its title from the manifest. */
public class ThemeActivity extends AppCompatActivity {
}
