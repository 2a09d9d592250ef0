/*
 * Drives a MediaRecorder from two intent actions and shares its state with the UI through the
 * static isRunning and startTimeMillis. START_RECORDING builds a time-stamped file name and picks
 * the output: a MediaStore file descriptor from Android 10, a path before that. It then prepares
 * and starts the recorder and marks it running. STOP_RECORDING must follow a successful start on
 * the same instance: it stops and releases the recorder, works out the duration, writes a
 * recorder_info row and stops the service.
 */
package voice.recorder.soundrecorder;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import common.PrefsHelper;

/**
 * Records the microphone while started with START_RECORDING, and stores the recording in the
 * recorder_info table on STOP_RECORDING. From Android 10 the file goes to MediaStore under
 * Music/SoundRecorder/, before that to the SoundRecorder folder of external storage.
 */
public class RecordingService extends Service {

    /**
     * Read across the app; it is true only between a successful start and the stop.
     */
    public static boolean isRunning = false;
    /**
     * Wall-clock start of the current recording in ms. The stop subtracts it to get the duration,
     * and from Android 10 it is also stored as the row's time.
     */
    public static long startTimeMillis = 0L;

    private MediaRecorder recorder;
    private String fileName;
    private String filePath;
    private Uri mediaUri;
    private ParcelFileDescriptor mediaFile;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("voice.recorder.soundrecorder.action.START_RECORDING".equals(intent.getAction())) {
            startRecording();
        } else if ("voice.recorder.soundrecorder.action.STOP_RECORDING".equals(intent.getAction())) {
            stopRecording();
        }
        // Not sticky: if the system kills the service, it isn't restarted without a new intent.
        return START_NOT_STICKY;
    }

    private void startRecording() {
        // The US locale keeps the digits ASCII whatever the device language. Names have the form
        // Recording_yyyyMMdd_HHmmss.mp4, so two starts within one second get the same name.
        fileName = "Recording_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        recorder = new MediaRecorder();
        // Source, format and encoder are set in this order, before the output and prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/SoundRecorder/");
                // The new row sits under Music/SoundRecorder/ of shared storage; its id later
                // becomes the table's path value.
                mediaUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // The descriptor stays open while recording and is closed in stopRecording.
                mediaFile = getContentResolver().openFileDescriptor(mediaUri, "w");
                recorder.setOutputFile(mediaFile.getFileDescriptor());
            } else {
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoundRecorder/" + fileName;
                recorder.setOutputFile(filePath);
            }
            // prepare or start can throw IOException. The recorder is then released, the service
            // stops, and isRunning and startTimeMillis keep their old values.
            recorder.prepare();
            recorder.start();
            // Set only after start succeeded, so a failed start leaves the UI state unchanged.
            startTimeMillis = System.currentTimeMillis();
            isRunning = true;
        } catch (IOException e) {
            Log.e("RecordingService", "prepare() failed", e);
            recorder.release();
            stopSelf();
        }
    }

    private void stopRecording() {
        // stop comes before release. A released recorder can't be used again, and each start makes
        // a new one.
        recorder.stop();
        recorder.release();
        // Wall-clock duration from the moment start() returned. A start 45000 ms ago gives 45000.
        long duration = System.currentTimeMillis() - startTimeMillis;
        PrefsHelper prefsHelper = new PrefsHelper(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // Closed before the row is written; a failure to close is ignored.
                mediaFile.close();
            } catch (IOException ignore) {
            }
            // The path column gets the MediaStore id as text, parsed from the end of the content
            // URI, and the time column gets the start time.
            prefsHelper.addMediaRecording(fileName, String.valueOf(ContentUris.parseId(mediaUri)), duration, startTimeMillis);
        } else {
            // Before Android 10 the duration is narrowed to int, and the time is the file's
            // last-modified time, not the start time.
            prefsHelper.addRecording(fileName, filePath, (int) duration, new File(filePath).lastModified());
        }
        // Closes this helper's database, since each stop makes a new helper.
        prefsHelper.close();
        isRunning = false;
        stopSelf();
    }
}
