/*
 * Binds saved recordings from the recorder_info table to list rows. The constructor reads the
 * table once through PrefsHelper. Later, reload and RecordingLoadTask replace the whole list
 * through setItems, which copies it and redraws every row. removeItem deletes the table rows on
 * the calling thread, then edits the in-memory list on the UI thread. Each row shows the name, the
 * duration as minutes and seconds, and the date with time and year.
 */
package adapter;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.recorder.viewer.FileViewerFragment;
import common.IdRes;
import common.LayoutRes;
import common.PrefsHelper;
import fragment.pager.TimestampExtractor;
import model.TimedItem;

/** Shows the recordings of the recorder_info table, oldest first. */
public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.ViewHolder> {

    private final AppCompatActivity activity;
    private final PrefsHelper prefsHelper;
    /**
     * Replaced wholesale by setItems; the only in-place edit is removeItem's filter.
     */
    private List<TimedItem> items;

    public RecordingAdapter(AppCompatActivity activity, FileViewerFragment fragment, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.prefsHelper = new PrefsHelper(activity);
        this.items = readItems();
    }

    /** Reads the table, ordered by time; safe off the UI thread. */
    public List<TimedItem> readItems() {
        List<TimedItem> list = prefsHelper.getRecordings();
        // The query sets no ORDER BY, so this sort on TimestampExtractor's key is what gives the
        // list its order.
        list.sort(Comparator.comparingLong(new TimestampExtractor()));
        return list;
    }

    /**
     * Returns a copy, so callers can filter or sort it without changing what the list shows.
     */
    public List<TimedItem> getItems() {
        return new ArrayList<>(items);
    }

    /**
     * Copies the given list, so later changes to the caller's list don't reach the adapter. A full
     * refresh follows because any row may differ.
     */
    public void setItems(List<TimedItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * Reads on the calling thread; RecordingLoadTask does the same read on its own thread.
     */
    public void reload() {
        setItems(readItems());
    }

    /** Drops the recording stored under this path; the list changes on the UI thread. */
    public void removeItem(String path) {
        prefsHelper.removeRecording(path);
        activity.runOnUiThread(() -> {
            // Every entry with an equal path is dropped, so several entries under one path all go,
            // matching the table delete.
            items.removeIf(item -> item.getPath().equals(path));
            notifyDataSetChanged();
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_recording, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TimedItem item = items.get(position);
        // Whole seconds, truncated: a duration of 65999 ms gives 65, shown as 1:05 by the format
        // below.
        long seconds = item.getDuration() / 1000;
        holder.name.setText(item.getName());
        // Minutes are neither capped at 59 nor padded, so 3725 seconds shows as 62:05.
        holder.length.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        holder.date.setText(DateUtils.formatDateTime(activity, item.getTimestamp(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding doesn't search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView length;
        final TextView date;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(IdRes.file_name);
            length = view.findViewById(IdRes.file_length);
            date = view.findViewById(IdRes.file_date);
        }
    }
}
