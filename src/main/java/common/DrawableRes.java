/*
 * Mirrors four ids of R.drawable as constants: the idle and active record button, and the running
 * and paused pause button.
 */
package common;

import voice.recorder.soundrecorder.R;

/** Resource ids of kind drawable, read through this class. */
public final class DrawableRes {
    public static final int record_button_idle = R.drawable.record_button_idle;
    public static final int record_button_active = R.drawable.record_button_active;
    public static final int pause_button_running = R.drawable.pause_button_running;
    public static final int pause_button_paused = R.drawable.pause_button_paused;
}
