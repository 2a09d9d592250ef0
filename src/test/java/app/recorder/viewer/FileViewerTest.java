/*
 * Robolectric tests of the saved-recordings page. The list shows only audio under
 * Music/SoundRecorder/, and search filters it by name ignoring case. An empty store shows the
 * empty layout, and findAudioUri maps a display name to its row. Before Android 10, the
 * SoundRecorder folder on external storage is scanned and followed for deletes.
 */
package app.recorder.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import common.IdRes;
import voice.recorder.soundrecorder.TestApp;
import voice.recorder.soundrecorder.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FileViewerTest {

    /**
     * Adds a MediaStore audio row with only a display name and a relative path, and returns its
     * content URI.
     */
    private Uri insert(String name, String relativePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Sorts in place in natural String order, where upper case comes before lower case, so
     * "memo.mp4" lands after "Rec 2.mp4".
     */
    private List<String> sorted(List<String> names) {
        names.sort(null);
        return names;
    }

    @Test
    public void listShowsRecordingsOfTheFolderAndSearchFiltersThem() throws Exception {
        TestApp.mediaStore();
        insert("My Recording.mp4", "Music/SoundRecorder/");
        insert("memo.mp4", "Music/SoundRecorder/");
        // This name would match the search, but it is in another folder, so it must stay out of
        // the list.
        insert("REC elsewhere.mp4", "Music/Other/");
        insert("Rec 2.mp4", "Music/SoundRecorder/");
        MainActivity activity = TestApp.start().get();
        assertEquals(Arrays.asList("My Recording.mp4", "Rec 2.mp4", "memo.mp4"), sorted(TestApp.names(activity)));
        TestApp.listPage(activity);

        SearchView search = activity.findViewById(IdRes.action_search);
        // "rec" keeps "My Recording" and "Rec 2" but drops "memo", so the match ignores case.
        search.setQuery("rec", false);
        assertEquals(Arrays.asList("My Recording.mp4", "Rec 2.mp4"), sorted(TestApp.names(activity)));
        search.setQuery("", false);
        // Clearing the query brings all three back.
        assertEquals(3, TestApp.names(activity).size());
    }

    @Test
    public void emptyLayoutShowsWithoutRecordings() throws Exception {
        TestApp.mediaStore();
        MainActivity activity = TestApp.start().get();
        assertTrue(TestApp.listPage(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.empty_layout).getVisibility());
    }

    @Test
    public void findAudioUriEndsInTheMatchingRowsId() {
        TestApp.mediaStore();
        insert("a.mp4", "Music/SoundRecorder/");
        // Two rows, so the test can't pass by taking the first one; b's id is the last segment of
        // its URI.
        Uri b = insert("b.mp4", "Music/SoundRecorder/");
        assertEquals(b.getLastPathSegment(),
                FileViewerFragment.findAudioUri(RuntimeEnvironment.getApplication(), "b.mp4").getLastPathSegment());
    }

    @Test
    public void beforeAndroid10TheFolderIsScannedAndDeletesAreFollowed() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces the pre-Android 10 branch. The finally block restores the level so later tests
        // see the real one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "SoundRecorder");
            folder.mkdirs();
            // notes.txt and three.MP4 are not listed, so only names ending in lower-case .mp4
            // count.
            for (String name : new String[]{"one.mp4", "two.mp4", "notes.txt", "three.MP4"}) {
                new File(folder, name).createNewFile();
            }
            MainActivity activity = TestApp.start().get();
            assertEquals(Arrays.asList("one.mp4", "two.mp4"), sorted(TestApp.listPage(activity)));

            new File(folder, "one.mp4").delete();
            // The delete is seen asynchronously, so this polls up to 100 times every 50 ms, about
            // 5 s, until the list drops to one.
            for (int i = 0; i < 100 && TestApp.names(activity).size() > 1; i++) {
                Thread.sleep(50);
            }
            ((FileViewerFragment) activity.getSupportFragmentManager().getFragments().get(1)).fileObserver.stopWatching();
            assertEquals(Arrays.asList("two.mp4"), TestApp.names(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
