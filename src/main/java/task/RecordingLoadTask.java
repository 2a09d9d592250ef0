/*
 * A Thread that calls RecordingAdapter.readItems on its own thread, then posts setItems to the UI
 * thread, where the adapter's list is replaced and redrawn. Callers must start() it; calling run()
 * directly would read on the calling thread.
 */
package task;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import adapter.RecordingAdapter;
import model.TimedItem;

/** Reads the recorder_info table off the UI thread and hands the items to the adapter on it. */
public class RecordingLoadTask extends Thread {

    private final AppCompatActivity activity;
    private final RecordingAdapter adapter;

    public RecordingLoadTask(AppCompatActivity activity, RecordingAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        List<TimedItem> items = adapter.readItems();
        activity.runOnUiThread(() -> adapter.setItems(items));
    }
}
