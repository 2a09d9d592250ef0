package app.recorder.viewer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;

import voice.recorder.soundrecorder.RecordingService;

import common.DrawableRes;
import common.IdRes;
import common.LayoutRes;
import common.PrefsHelper;
import common.StringRes;

/*
		RecorderFragment
		Fragment that starts and stops the recording service and updates the recording UI

*/
public class RecorderFragment extends Fragment {

    // Declare variables
    private ImageButton recordButton = null;
    private Button pauseButton = null;
    private LinearLayout containerLayout;
    private int tickCount = 0;
    /**
     * Each flag flips after every click: startPending true means the next record click starts
     * recording, and resumePending true means the next pause click pauses.
     */
    private boolean startPending = true, resumePending = true;
    private Chronometer timer = null;
    private TextView statusText;
    private PrefsHelper prefsHelper;

    /**
     * Holds the chronometer base minus now, which is the negative elapsed time. A pause at 12 s
     * stores -12000, and resume sets the base 12000 ms back so the display carries on from 0:12.
     */
    long elapsedOffset = 0L; // Chronometer base offset saved while paused
    private Handler handler = new Handler(); // Handles delayed UI updates

    private Chronometer secondaryTimer = null; // Unused
    private boolean isRecording = false; // Flag to indicate recording state

    private androidx.appcompat.app.AppCompatActivity activity;

    // Required empty constructor
    public RecorderFragment() { }

    // Constructor that takes the host activity
    public RecorderFragment(androidx.appcompat.app.AppCompatActivity activity) {
        this.activity = activity;
    }

    // Called when the recording is paused or resumed
    private void togglePause(boolean active) {
        // A true value pauses and a false value resumes. Pausing only stops the displayed timer;
        // no intent is sent to the service here.
        if (active) {
            // Paused: update button icon and status text
            pauseButton.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.pause_button_paused, 0, 0, 0);
            statusText.setText(getString(StringRes.status_paused).toUpperCase());

            // Save time offset for resume
            elapsedOffset = timer.getBase() - SystemClock.elapsedRealtime();
            timer.stop();
        } else {
            // Resumed: update button icon and status text
            pauseButton.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.pause_button_running, 0, 0, 0);
            statusText.setText(getString(StringRes.status_resumed).toUpperCase());

            // Restart timer using previous elapsed offset
            timer.setBase(SystemClock.elapsedRealtime() + elapsedOffset);
            timer.start();
        }
    }

    // Called to start or stop the recording service
    private void setRecording(boolean active) {
        // Intent to communicate with the recording service
        Intent intent = new Intent(getActivity(), RecordingService.class);

        if (active) {
            // The check reads the service's static flag rather than isRecording, so an already
            // running service leaves the UI and flags untouched.
            if (RecordingService.isRunning) return; // Prevent duplicate start

            isRecording = true;

            // Change the button icon after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordButton.setImageResource(DrawableRes.record_button_active);
                }
            }, 150);

            // Show toast to let user know recording is starting
            Toast.makeText(getActivity(), StringRes.toast_recording_started, Toast.LENGTH_SHORT).show();

            // Ensure the output directory exists (for Android < 10)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // This runs only below Android 10. mkdir creates just the last path segment.
                File f = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
                if (!f.exists()) {
                    f.mkdir();
                }
            }

            // Reset the chronometer UI
            timer.stop();
            // The listener is cleared before start() because start() fires a tick at once, and
            // that tick would otherwise reach the previous listener.
            timer.setOnChronometerTickListener(null); // Clear previous listener
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();

            // Update status text while recording (to add animating dots)
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                public void onChronometerTick(Chronometer c) {
                    // tickCount cycles 0, 1, 2 to show one, two and three dots. Case 2 sets -1 so
                    // the increment brings it back to 0, and values outside 0..2 match no case.
                    switch (tickCount) {
                        case 0:
                            statusText.setText(getString(StringRes.status_recording) + ".");
                            break;
                        case 1:
                            statusText.setText(getString(StringRes.status_recording) + "..");
                            break;
                        case 2:
                            statusText.setText(getString(StringRes.status_recording) + "...");
                            tickCount = -1;
                            break;
                    }
                    tickCount++;
                }
            });

            // Start the recording service
            intent.setAction("voice.recorder.soundrecorder.action.START_RECORDING");
            getActivity().startService(intent);

            // Keep screen on while recording
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Update UI
            statusText.setText(getString(StringRes.status_recording) + ".");
            // The first dot is written here because start() fired its immediate tick before this
            // listener was attached. The next tick then continues the cycle.
            tickCount = 1;
        } else {
            // Stopping is skipped unless the service flag says it is running.
            if (!RecordingService.isRunning) return; // Already stopped

            isRecording = false;

            // Change the button icon after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordButton.setImageResource(DrawableRes.record_button_idle);
                }
            }, 150);

            // Stop the timer
            timer.stop();
            timer.setOnChronometerTickListener(null); // Remove listener
            // The base and offset are cleared so that a pause from this session does not carry
            // into the next start.
            timer.setBase(SystemClock.elapsedRealtime()); // Reset base time
            elapsedOffset = 0L; // Reset offset

            // Update status text
            statusText.setText(getString(StringRes.status_idle));

            // Send stop recording intent
            intent.setAction("voice.recorder.soundrecorder.action.STOP_RECORDING");
            // Stopping is sent as an action through startService, the same path used to start.
            getActivity().startService(intent);

            // Allow the screen to turn off again
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    // Stops recording and resets the recording UI to its default state
    public void resetRecordingUi() {
        // setRecording returns early when the service is not running, so the resets below run
        // either way.
        setRecording(false);
        // The next record click will start recording.
        startPending = true;
        if (timer != null) {
            timer.stop();
            timer.setBase(SystemClock.elapsedRealtime());
        }
        recordButton.setImageResource(DrawableRes.record_button_idle);
        statusText.setText(getString(StringRes.status_idle));
        tickCount = 0;
        // getActivity() is null once the fragment is detached.
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void stopRecording() {
        setRecording(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefsHelper = new PrefsHelper(context); // Initialize preference helper
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_record, container, false);

        // Get layout elements
        containerLayout = view.findViewById(IdRes.container_layout);
        timer = view.findViewById(IdRes.chronometer);
        statusText = view.findViewById(IdRes.status_text);
        recordButton = view.findViewById(IdRes.record_button);

        // Handle record button click
        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // If permission not granted, request RECORD_AUDIO permission
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // This click only requests the permission. Recording starts on a later tap,
                    // once the permission is granted.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            1001);
                } else {
                    // Start or stop recording based on current state
                    setRecording(startPending);
                    // The flag flips after every call, including when setRecording returned early.
                    startPending = !startPending;
                }
            }
        });

        // The pause button is hidden
        pauseButton = view.findViewById(IdRes.pause_button);
        pauseButton.setVisibility(View.GONE);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                togglePause(resumePending);
                resumePending = !resumePending;
            }
        });

        // If service is already recording, sync UI state on fragment recreation
        if (RecordingService.isRunning) {
            isRecording = true;
            startPending = false;
            recordButton.setImageResource(DrawableRes.record_button_active);
            statusText.setText(getString(StringRes.status_recording));

            // Elapsed time is measured on the wall clock against the service's start time. Started
            // at 1,000,000 ms with now at 1,045,000 ms gives 45000, and the base set 45000 ms back
            // shows 0:45. A wall-clock change during recording shifts the shown time.
            long elapsedMillis = System.currentTimeMillis() - RecordingService.startTimeMillis;
            timer.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
            timer.start();

            // Set animated dots again
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                public void onChronometerTick(Chronometer c) {
                    switch (tickCount) {
                        case 0:
                            statusText.setText(getString(StringRes.status_recording) + ".");
                            break;
                        case 1:
                            statusText.setText(getString(StringRes.status_recording) + "..");
                            break;
                        case 2:
                            statusText.setText(getString(StringRes.status_recording) + "...");
                            tickCount = -1;
                            break;
                    }
                    tickCount++;
                }
            });
        }

        return view;
    }
}
