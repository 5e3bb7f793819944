/*
 * Records microphone audio to a WAV file from a bottom dialog and passes the file name to the host
 * activity when the user confirms. The record button's first tap creates the output directory,
 * picks a time-based file name, builds the recorder and starts it. Each later tap toggles pause
 * and resume, keeping the pulse animation and chronometer in step. Every dismissal stops the
 * recorder, but only a confirmed, cleanly stopped recording with a positive elapsed time is handed
 * on through InsertAudio.
 */
package com.zenreno.diary;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.zenreno.lib.omrecorder.AudioRecordConfig;
import com.zenreno.lib.omrecorder.OmRecorder;
import com.zenreno.lib.omrecorder.PullTransport;
import com.zenreno.lib.omrecorder.PullableSource;
import com.zenreno.lib.omrecorder.Recorder;
import com.zenreno.lib.pulsator4droid.PulsatorLayout;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.File;

public class BottomRecorder extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private PulsatorLayout mPulsator;
    private Chronometer mChronometer;
    private Activity activity;
    private Recorder recorder;

    /**
     * isStarted stays true once the first recording begins. isClickPos is set only by the positive
     * button and decides in onDismiss whether the file is kept.
     */
    private boolean isPaused, isStarted, isClickPos;
    /**
     * Elapsed recording time in milliseconds, captured at the last pause. It is used both to
     * resume the chronometer and as the length check on dismiss.
     */
    private long timeWhenPaused = 0;
    private String audioName;

    public BottomRecorder(Activity activity) {
        super(activity, R.style.BottomDialog);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagn_bottom_recorder);
        getWindow().getAttributes().windowAnimations = R.style.BottomPagerAnimation;

        mPulsator = (PulsatorLayout) findViewById(R.id.pulsator);
        mChronometer = (Chronometer) findViewById(androidx.media.R.id.chronometer);

        ((ImageView) findViewById(R.id.btnRecord)).setOnClickListener(v -> {
            // onStartRecord must run before setupRecorder because file() builds the output path
            // from audioName, which onStartRecord assigns.
            if (!isStarted) {
                onStartRecord();
                setupRecorder();
                recorder.startRecording();
                isStarted = true;
            } else {
                // After the first tap, each tap flips the paused state and pauses or resumes the
                // UI and the recorder together.
                isPaused = !isPaused;
                if (isPaused) {
                    onPauseRecord();
                    recorder.pauseRecording();
                } else {
                    onResumeRecord();
                    recorder.resumeRecording();
                }
            }
        });
        setOnDismissListener(this);

        findViewById(R.id.negative).setOnClickListener(this);
        findViewById(R.id.positive).setOnClickListener(this);
    }

    private void setupRecorder() {
        recorder = OmRecorder.wav(
                new PullTransport.Default(mic()), file());
    }

    /**
     * Mono 16-bit PCM microphone input at 44100 Hz, pulled by the transport built in
     * setupRecorder.
     */
    private PullableSource mic() {
        return new PullableSource.Default(
                new AudioRecordConfig.Default(
                        MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_MONO, 44100));
    }

    private File file() {
        return new File(PathUtils.DIRECTORY_AUDIO, audioName);
    }

    private void onStartRecord() {

        // Creates the audio directory on first use so the WAV file can be written there.
        File dir = new File(PathUtils.DIRECTORY_AUDIO);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        mPulsator.start();
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        audioName = "rec_" + Utils.getTime() + ".wav";

        // Keeps the host screen on while recording; onStopRecord clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onStopRecord() {

        mPulsator.stop();
        mChronometer.stop();

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onPauseRecord() {

        mPulsator.stop();
        // Stores how long the chronometer has run; for example, base 10000 and now 15000 gives
        // 5000 ms.
        timeWhenPaused = SystemClock.elapsedRealtime() - mChronometer.getBase();
        mChronometer.stop();

    }

    private void onResumeRecord() {

        mPulsator.start();
        // Moves the base back by the paused duration so the display continues where it stopped.
        // With 5000 ms saved, the base becomes now minus 5000 and the display resumes at 0:05.
        mChronometer.setBase(SystemClock.elapsedRealtime() - timeWhenPaused);
        mChronometer.start();
    }

    /**
     * Runs for every dismissal and does nothing if recording never started. The cast below
     * requires the host activity to be a TagNAddActivity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (isStarted) {
            onStopRecord();
            if (isClickPos) {
                try {
                    recorder.stopRecording();
                } catch (Exception e) {
                    // If the stop fails, a message is shown and the audio is not inserted.
                    Utils.showToast(activity, activity.getString(R.string.backup_53));
                    return;
                }

                // A running recording is paused here only to capture its elapsed time in
                // timeWhenPaused.
                if (!isPaused) {
                    onPauseRecord();
                }

                // An elapsed time of zero skips the insert.
                if (timeWhenPaused > 0) {
                    ((TagNAddActivity)activity).InsertAudio(audioName);
                }
            } else {
                // A cancelled recording is stopped quietly, any stop failure is ignored, and the
                // file name is not passed on.
                try {
                    recorder.stopRecording();
                } catch (Exception ignore) {}
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the positive button marks the recording for keeping. Both buttons then dismiss,
        // which triggers onDismiss.
        if (v.getId() == R.id.positive) {
            isClickPos = true;
        }
        this.dismiss();
    }
}
