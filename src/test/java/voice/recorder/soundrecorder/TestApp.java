/*
 * Test helpers that bring MainActivity up as a device would and read back the names the list page
 * shows. start clears the recording flag, runs the activity lifecycle, marks the window visible,
 * then waits for every RecordingLoadTask thread and idles the main looper, so the lists are filled
 * before any assertion. mediaStore has to be called before start so those loads find a provider.
 */
package voice.recorder.soundrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import common.IdRes;
import mediastore.MediaStoreProvider;
import task.RecordingLoadTask;
import voice.recorder.soundrecorder.activities.MainActivity;

/** Starts the app as the host would: the MediaStore stand-in registered, then MainActivity. */
public final class TestApp {

    public static ActivityController<MainActivity> start() throws InterruptedException {
        // The flag is static, so a value left by an earlier test could otherwise carry into this
        // start.
        RecordingService.isRunning = false;
        ActivityController<MainActivity> controller = shown(Robolectric.buildActivity(MainActivity.class).setup());
        finishLoads();
        return controller;
    }

    /** Tells the window that the app is visible, as the window manager would; Robolectric does not. */
    public static <T extends Activity> ActivityController<T> shown(ActivityController<T> controller) {
        controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static MediaStoreProvider mediaStore() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Lets every RecordingLoadTask hand its items to the list. */
    public static void finishLoads() throws InterruptedException {
        // Joins only the load threads alive at this moment; joining before idling lets their
        // posted results exist when the looper runs.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof RecordingLoadTask) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Switches to the list page and returns the names it shows. */
    public static List<String> listPage(MainActivity activity) {
        ViewPager2 pager = activity.findViewById(IdRes.view_pager);
        // Passing false switches pages without the scroll animation, so the page is current at
        // once.
        pager.setCurrentItem(1, false);
        return names(activity);
    }

    /** The names that the list page shows. */
    public static List<String> names(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(IdRes.recycler_view);
        List<String> names = new ArrayList<>();
        // Reads only the rows the RecyclerView has laid out as children, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(IdRes.file_name)).getText().toString());
        }
        return names;
    }
}
