/*
 * Mirrors the one id of R.menu, the main menu that MainActivity inflates.
 */
package common;

import voice.recorder.soundrecorder.R;

/** Resource ids of kind menu, read through this class. */
public final class MenuRes {
    public static final int menu_main = R.menu.menu_main;
}
