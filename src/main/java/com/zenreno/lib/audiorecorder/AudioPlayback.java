/*
 * A LinearLayout that inflates one of two playback layouts and plays one audio file, with a
 * play/pause button, a seek bar, elapsed and total time labels and a download status label.
 * initAudioPlayback must run first, because it sets the activity, name and directory that every
 * later step reads. A click either starts a Google Drive download when the file is missing or
 * empty, or toggles playback through onPlay. The isPlaying flag and the lazily created MediaPlayer
 * are the shared state between these paths. The seek bar holds milliseconds, with its max set to
 * the track duration, and a ValueAnimator moves it in real time while playing.
 */
package com.zenreno.lib.audiorecorder;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenreno.sync.DownloadGDrive;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables", "InflateParams"})
public class AudioPlayback extends LinearLayout {

    private Activity activity;
    private LayoutInflater inflater;

    private String dir, name;

    private int mode;

    private View audioView;

    private ImageView mPlayB;

    private TextView mName;
    private TextView mCurrent;
    private TextView mLength;
    private TextView mDownload;

    private SeekBar mSeekBar;

    private ValueAnimator mAnimator;

    // Created lazily by startPlaying or prepareMediaPlayerFromPoint and set back to null whenever
    // it is released, so null means no file is loaded.
    private MediaPlayer mPlayer = null;

    // Set by the click handler after onPlay, flipped by stopPlaying, and forced to false by
    // pauseAudio, releaseAudio and removeAudio.
    private boolean isPlaying = false;

    public AudioPlayback(Context context) {
        this(context, null);
    }

    public AudioPlayback(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initAudioPlayback(Activity activity, String audioName, int mode) {
        this.activity = activity;
        this.name = audioName;
        // Modes 0 and 1 read from the audio directory and modes 2 and 3 from the file directory;
        // mode is also forwarded to pick the layout and the name format.
        this.dir = mode == 0 || mode == 1 ? PathUtils.DIRECTORY_AUDIO : PathUtils.DIRECTORY_FILE;
        initAudioView(mode);
    }

    public void initAudioView(int mode) {
        // Views are inflated and looked up only once; later calls reuse them but still reattach
        // the listeners and refresh the labels for the current name.
        if (audioView == null) {
            inflater = LayoutInflater.from(activity);
            // Modes 1 and 3 use the list layout and the others use the add layout; either layout
            // must contain every id looked up below.
            audioView = inflater.inflate(mode == 1 || mode == 3 ? R.layout.audio_list_playback : R.layout.tagn_add_playback, this, true);
            mPlayB = findViewById(R.id.audio_play);
            mName = findViewById(R.id.audio_name);
            mCurrent = findViewById(R.id.audio_current);
            mLength = findViewById(R.id.audio_length);
            mSeekBar = findViewById(R.id.audio_seekBar);
            mDownload = findViewById(R.id.audio_download);
        }

        if (Utils.isRunningDownload(name)) {
            mDownload.setVisibility(VISIBLE);
        }

        File file = new File(dir, name);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move playback; with no player yet, a drag loads the file at the
                // dragged point without starting it, so the next play click resumes from there.
                if (mPlayer != null && fromUser) {
                    mPlayer.seekTo(progress);
                } else if (mPlayer == null && fromUser) {
                    prepareMediaPlayerFromPoint(progress);
                }
                updateCurrentTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback and the animator pause while the thumb is held so the animator does not
                // fight the drag; isPlaying stays true so the release can restart both.
                if (mPlayer != null && isPlaying) {
                    mPlayer.pause();
                    pauseSeekBar();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer != null) {
                    // Seeks to the final thumb position in milliseconds, then starts a new
                    // animator from there if playback was active.
                    mPlayer.seekTo(seekBar.getProgress());
                    if (isPlaying) {
                        mPlayer.start();
                        startSeekBar();
                    }
                    updateCurrentTime();
                }
            }
        });

        mPlayB.setOnClickListener(v -> {

            if (Utils.isRunningDownload(name)) {
                Utils.showToast(getContext(), getResources().getString(R.string.ss_020));
                return;
            }

            // A missing or zero-length file starts a Drive download when Drive sync is on, passing
            // this view so progress can reach onUpdateDownload; otherwise a toast is shown.
            if (!file.exists() || file.length() == 0) {
                if (Utils.isSyncGoogleDrive()) {
                    new DownloadGDrive(activity, this, name, 9992).launchSyncDiaryGDrive();
                } else {
                    Utils.showToast(getContext(), getContext().getString(R.string.memo_103));
                }
            } else {
                mDownload.setVisibility(GONE);
                // onPlay receives the old flag before it flips; the flag stays false when
                // startPlaying failed and left mPlayer null.
                onPlay(isPlaying);
                isPlaying = mPlayer != null && !isPlaying;
            }
        });

        // Modes 2 and 3 show the raw name. Modes 0 and 1 pass a DateUtils rendering of the name
        // plus characters 12–13 and 14–15 into a format string, so those names need at least 16
        // characters or substring throws.
        mName.setText(mode == 2 || mode == 3 ? name : String.format(activity.getString(R.string.memo_090),
                DateUtils.format7(name, "/"), name.substring(12, 14), name.substring(14, 16)));
        mName.setMarqueeRepeatLimit(-1);
        mName.setHorizontalFadingEdgeEnabled(true);
        mName.setTypeface(Typeface.SERIF);
        // The total length is filled only when the file already exists; onUpdateDownload fills it
        // once a download completes.
        if (file.exists()) mLength.setText(getDuration(file));
    }

    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void onPlay(boolean isPlaying) {
        if (!isPlaying) {
            if (mPlayer == null) startPlaying();
            else resumePlaying();
        } else {
            pausePlaying();
        }
    }

    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(dir + name);
            mPlayer.prepare();
            // prepare() is synchronous, so the duration is known right after it and becomes the
            // seek bar max in milliseconds.
            mSeekBar.setMax(mPlayer.getDuration());

            mPlayer.setOnPreparedListener(mp -> resumePlaying());
            mPlayer.setOnCompletionListener(mp -> stopPlaying());

            setMarquee(true);

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keep screen on

        } catch (Exception ignored) {
            // Any failure to open or prepare releases the partly built player and leaves mPlayer
            // null, so the click handler keeps isPlaying false.
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void prepareMediaPlayerFromPoint(int progress) {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(dir + name);
            mPlayer.prepare();
            // Maps the bar position onto the track using the bar's max before it is replaced;
            // progress 30 of max 100 on an 80000 ms track gives 24000 ms.
            int point = getSeekToProgress();
            mSeekBar.setMax(mPlayer.getDuration());

            mPlayer.seekTo(point);
            mSeekBar.setProgress(point);

            mPlayer.setOnCompletionListener(mp -> stopPlaying());

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keep screen on
        } catch (Exception ignored) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void pausePlaying() {
        mPlayB.setImageResource(R.drawable.ic_audio_play);
        if (mPlayer != null) mPlayer.pause();
        pauseSeekBar();

        setMarquee(false);

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Rollback screen on
    }

    private void resumePlaying() {
        mPlayB.setImageResource(R.drawable.ic_audio_pause);
        if (mPlayer != null) mPlayer.start();
        startSeekBar();

        setMarquee(true);

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keep screen on
    }

    private void stopPlaying() {
        mPlayB.setImageResource(R.drawable.ic_audio_play);
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        resetSeekBar();

        setMarquee(false);

        // On natural completion isPlaying was true, so flipping it makes the next click build a
        // fresh player.
        isPlaying = !isPlaying;

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void autoPlaying() {
        // Simulates a button click, so auto play goes through the same download and toggle checks.
        mPlayB.performClick();
    }

    private void startSeekBar() {
        // Because max and progress are in milliseconds, animating over the remaining span moves
        // the bar one unit per millisecond; progress 15000 of max 60000 animates to 60000 over
        // 45000 ms.
        mAnimator = ValueAnimator.ofInt(mSeekBar.getProgress(), mSeekBar.getMax());
        mAnimator.setDuration(mSeekBar.getMax() - mSeekBar.getProgress());
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            int progress = (int) animation.getAnimatedValue();
            mSeekBar.setProgress(progress);
        });
        mAnimator.start();
    }

    private void pauseSeekBar() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.pause();
        }
    }

    private void stopSeekBar() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
    }

    private void resetSeekBar() {
        // Ends any running animator first so it cannot overwrite progress, then slides the bar
        // back to zero over 200 ms.
        stopSeekBar();
        ValueAnimator animator = ValueAnimator.ofInt(mSeekBar.getProgress(), 0);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> mSeekBar.setProgress((int) animation.getAnimatedValue()));
        animator.start();
    }

    private void setMarquee(boolean enable) {
        mName.setEllipsize(enable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.MIDDLE);
        // A marquee only scrolls while the TextView is selected, so selection follows the flag;
        // when disabled, the name is ellipsized in the middle.
        mName.setSelected(enable);
    }

    @SuppressLint("DefaultLocale")
    private String getDuration(File file) {
        String timeSpan;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(file.getAbsolutePath());

            // Duration metadata is in milliseconds; any failure, including a missing key, yields
            // "00:00", and the retriever is released in every case with release errors ignored.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeSpan = formatMilliScecond(Long.parseLong(duration));
        } catch (Exception e) {
            timeSpan = "00:00";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        return timeSpan;
    }

    private String formatMilliScecond(long n) {
        // Shows hours only when nonzero; 3725000 ms gives hour 1, minute 2 and second 5, joined as
        // "1:" plus the Utils.doubleString forms of 2 and 5.
        int hour = (int) (n / 3600000L);
        n %= 3600000L;
        int minute = (int) n / 60000;
        n %= 60000L;
        int second = (int) n / 1000;
        return (hour > 0 ? hour + ":" : "") + Utils.doubleString(minute) + ":" + Utils.doubleString(second);
    }

    private void updateCurrentTime() {
        long milliseconds = mPlayer == null ? 0 : mPlayer.getCurrentPosition();
        // Hours are not split out, so minutes can exceed 59: 3725000 ms shows as "62:05" and
        // 125000 ms as "02:05".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                - TimeUnit.MINUTES.toSeconds(minutes);
        mCurrent.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
    }

    private int getSeekToProgress() {
        return (int) (1.0 * mSeekBar.getProgress() * (1.0 / (double) mSeekBar.getMax()) * mPlayer.getDuration());
    }

    public String getAudioName() {
        return name;
    }

    public TextView getDownloadText() {
        return mDownload;
    }

    public void onUpdateDownload(int progress) {
        // 1000 is taken as completion; the labels reset and the length is read only if the file is
        // now present. Any other value goes into the progress format string.
        if (progress == 1000) {
            File file = new File(dir, name);
            if (file.exists()) {
                mSeekBar.setProgress(0);
                mCurrent.setText("00:00");
                mLength.setText(getDuration(file));
                mDownload.setText(activity.getString(R.string.ss_030));
            }
        } else {
            mDownload.setText(String.format(getContext().getString(R.string.ss_028), progress));
        }
    }

    public void pauseAudio() {
        // Acts only when playback is on and keeps the player loaded, so a later click resumes from
        // the same point.
        if (isPlaying) {
            pausePlaying();
            isPlaying = false;
        }
    }

    public void releaseAudio() {
        // Acts only when a player exists and has moved past 0 ms; it frees the player, resets the
        // icon and snaps the bar to zero.
        if (mPlayer != null && mPlayer.getCurrentPosition() > 0) {
            mPlayB.setImageResource(R.drawable.ic_audio_play);
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            stopSeekBar();
            mSeekBar.setProgress(0);

            isPlaying = false;

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void removeAudio() {
        // Uses the same condition as releaseAudio, but only pauses the animator and leaves the
        // icon and bar position unchanged.
        if (mPlayer != null && mPlayer.getCurrentPosition() > 0) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;

            pauseSeekBar();

            isPlaying = false;

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

}
