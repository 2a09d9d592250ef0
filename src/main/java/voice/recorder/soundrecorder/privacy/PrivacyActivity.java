package voice.recorder.soundrecorder.privacy;

import androidx.appcompat.app.AppCompatActivity;

/** The privacy screen: it opens with its title from the manifest. */
public class PrivacyActivity extends AppCompatActivity {
}
