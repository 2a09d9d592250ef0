/*
 * Mirrors the one id of R.xml, the preferences screen definition.
 */
package common;

import voice.recorder.soundrecorder.R;

/** Resource ids of kind xml, read through this class. */
public final class XmlRes {
    public static final int preferences = R.xml.preferences;
}
