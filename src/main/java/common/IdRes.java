/*
 * Mirrors ids of R.id as constants: those of the record screen, the file list and its empty state,
 * the pager, the two menu actions and the three text views of a list row. Callers pass them to
 * findViewById or compare them with MenuItem ids.
 */
package common;

import voice.recorder.soundrecorder.R;

/** Resource ids of kind id, read through this class. */
public final class IdRes {
    public static final int container_layout = R.id.container_layout;
    public static final int chronometer = R.id.chronometer;
    public static final int status_text = R.id.status_text;
    public static final int record_button = R.id.record_button;
    public static final int pause_button = R.id.pause_button;
    public static final int file_viewer_layout = R.id.file_viewer_layout;
    public static final int recycler_view = R.id.recycler_view;
    public static final int empty_layout = R.id.empty_layout;
    public static final int view_pager = R.id.view_pager;
    public static final int action_search = R.id.action_search;
    public static final int action_settings = R.id.action_settings;
    /**
     * These three are looked up in every list row by RecordingAdapter.ViewHolder.
     */
    public static final int file_name = R.id.file_name;
    public static final int file_length = R.id.file_length;
    public static final int file_date = R.id.file_date;
}
