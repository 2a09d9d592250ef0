package voice.recorder.soundrecorder;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.recorder.viewer.FileViewerFragment;
import app.recorder.viewer.RecorderFragment;

/** The start: `mvn test -Dtest=MainActivityTest` launches MainActivity with the MediaStore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBothPages() throws Exception {
        TestApp.mediaStore();
        List<Fragment> pages = TestApp.start().get().getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof RecorderFragment && pages.get(0).getView().isShown());
        // The list page only has to have a view, not to be shown, since page 0 is the current
        // page.
        assertTrue(pages.get(1) instanceof FileViewerFragment && pages.get(1).getView() != null);
    }
}
