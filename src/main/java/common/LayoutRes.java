/*
 * Mirrors the four ids of R.layout: the two pager pages, the main activity and the list row that
 * RecordingAdapter inflates.
 */
package common;

import voice.recorder.soundrecorder.R;

/** Resource ids of kind layout, read through this class. */
public final class LayoutRes {
    public static final int fragment_record = R.layout.fragment_record;
    public static final int fragment_file_viewer = R.layout.fragment_file_viewer;
    public static final int activity_main = R.layout.activity_main;
    public static final int item_recording = R.layout.item_recording;
}
