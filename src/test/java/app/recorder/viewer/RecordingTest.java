/*
 * Robolectric tests of the record page. They drive the record and pause buttons and run
 * RecordingService by hand from the intents the buttons start. They check the permission request,
 * the timer and status texts, the keep-screen-on flag, the row written on stop and the list page
 * after it. They also check that a recreated activity shows a running recording timed from
 * RecordingService.startTimeMillis.
 */
package app.recorder.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import common.IdRes;
import common.StringRes;
import voice.recorder.soundrecorder.RecordingService;
import voice.recorder.soundrecorder.TestApp;
import voice.recorder.soundrecorder.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.mediaStore();
        controller = TestApp.start();
        activity = controller.get();
    }

    /**
     * Current text of the TextView with the given id.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True while the window keeps the screen on, which the page sets while recording.
     */
    private boolean keptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Advances the main looper in one-second steps, so work scheduled at each second runs in turn
     * rather than once for the total.
     */
    private void idle(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Clicks record and returns the next service intent the app started, or null when it started
     * none.
     */
    private Intent tap() {
        activity.findViewById(IdRes.record_button).performClick();
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    @Test
    public void withoutPermissionTapOnlyAsks() {
        // Without RECORD_AUDIO granted, the tap starts no service and asks for that permission
        // instead.
        assertNull(tap());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void tapRecordsThenStopsAndTheListShowsIt() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent start = tap();
        assertEquals("voice.recorder.soundrecorder.action.START_RECORDING", start.getAction());
        // The test creates the service itself and starts it with start id 1.
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1);
        // One row under Music/SoundRecorder/ with a name ending in .mp4 shows the service took the
        // MediaStore branch.
        Cursor rows = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "relative_path=?", new String[]{"Music/SoundRecorder/"}, null);
        assertTrue(rows.moveToFirst() && rows.getString(rows.getColumnIndex("_display_name")).endsWith(".mp4"));
        idle(4);
        // Four one-second steps show as 00:04, with minutes and seconds padded to two digits.
        assertEquals("00:04", text(IdRes.chronometer));
        assertTrue(text(IdRes.status_text).startsWith(activity.getString(StringRes.status_recording)));
        assertTrue(keptOn());

        Intent stop = tap();
        assertEquals("voice.recorder.soundrecorder.action.STOP_RECORDING", stop.getAction());
        // The stop intent goes to the same service instance, whose recorder and fields the start
        // set.
        service.withIntent(stop).startCommand(0, 2);
        assertEquals(activity.getString(StringRes.status_idle), text(IdRes.status_text));
        assertTrue(!keptOn() && !RecordingService.isRunning);
        // The list page's first entry is the display name of the row the service wrote.
        assertEquals(rows.getString(rows.getColumnIndex("_display_name")), TestApp.listPage(activity).get(0));

        // A new tap after the stop; no service runs for it, and only the page's state is checked.
        tap();
        idle(1);
        // After one second the status shows two dots after the recording text.
        assertEquals(activity.getString(StringRes.status_recording) + "..", text(IdRes.status_text));
    }

    @Test
    public void recreatedFragmentShowsTheRunningRecording() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildService(RecordingService.class, tap()).create().startCommand(0, 1);
        // Moving the start back 45000 ms makes the recreated page show 00:45, so its timer is
        // rebuilt from this field.
        RecordingService.startTimeMillis = System.currentTimeMillis() - 45000;
        activity = TestApp.shown(controller.recreate()).get();
        assertEquals("00:45", text(IdRes.chronometer));
        assertTrue(text(IdRes.status_text).startsWith(activity.getString(StringRes.status_recording)));
    }

    @Test
    public void pauseStopsTheTimerAndResetBringsIdleBack() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap();
        idle(2);
        // Pause shows the paused status in upper case and freezes the timer.
        activity.findViewById(IdRes.pause_button).performClick();
        assertEquals(activity.getString(StringRes.status_paused).toUpperCase(), text(IdRes.status_text));
        idle(5);
        // Five paused seconds add nothing: the timer still reads 00:02.
        assertEquals("00:02", text(IdRes.chronometer));
        activity.findViewById(IdRes.pause_button).performClick();
        idle(1);
        // Resuming continues from the frozen value: 2 plus 1 second gives 00:03.
        assertEquals("00:03", text(IdRes.chronometer));

        ((RecorderFragment) activity.getSupportFragmentManager().getFragments().get(0)).resetRecordingUi();
        assertEquals(activity.getString(StringRes.status_idle), text(IdRes.status_text));
        assertTrue(!keptOn());
    }
}
