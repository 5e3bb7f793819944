/*
 * The constructor inflates the layout and wires the buttons, but setMediaPlayer and setAnchorView
 * must come before the controls are used. show() attaches the view under the anchor and starts the
 * progress loop in mShowProgress. That loop repaints the bar and times and reposts itself while
 * the view is attached, no drag is in progress and the player is playing. While the user drags the
 * bar, mDragging freezes the repaint, and each move seeks at once; releasing the bar calls show()
 * to resume. hide() stops the loop and detaches the view.
 */
package com.zenreno.musicplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;

import java.util.Locale;

/**
 * The music player's controls, after android.widget.MediaController: previous, rewind,
 * play/pause, fast forward, next, and a progress bar with the times. Instead of a window of its
 * own it sits at the bottom of the anchor view (a FrameLayout), so it goes with that view, and it
 * stays until hide(). The pause button first lets the main screen (its updatePausePlay()) set
 * the playlist, notification and drawer icon for the change, then pauses or resumes the player.
 */
public class MediaController extends FrameLayout {

    /** The player the controls drive (the methods of android.widget.MediaController.MediaPlayerControl). */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        int getAudioSessionId();
    }

    /**
     * This is null until setMediaPlayer is called; updatePauseButton, setProgress and setEnabled
     * check for null, but the button and seek handlers call it directly.
     */
    private MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    private final SeekBar mProgress;
    private final TextView mEndTime, mCurrentTime;
    private final ImageButton mPauseButton, mFfwdButton, mRewButton, mNextButton, mPrevButton;
    /**
     * This is true while the thumb is held, so setProgress does not move the thumb under the
     * user's finger.
     */
    private boolean mDragging;

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            // The delay reaches the next whole second: at position 12345 ms it waits 655 ms. The
            // loop ends once the view is hidden, a drag starts or playback stops; show() starts it
            // again.
            if (isShowing() && !mDragging && mPlayer.isPlaying()) postDelayed(this, 1000 - (pos % 1000));
        }
    };

    public MediaController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.music_controller, this);
        mProgress = findViewById(R.id.mc_progress);
        mEndTime = findViewById(R.id.mc_time);
        mCurrentTime = findViewById(R.id.mc_time_current);
        mPauseButton = findViewById(R.id.mc_pause);
        mFfwdButton = findViewById(R.id.mc_ffwd);
        mRewButton = findViewById(R.id.mc_rew);
        mNextButton = findViewById(R.id.mc_next);
        mPrevButton = findViewById(R.id.mc_prev);

        // The bar counts in thousandths of the duration.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mPauseButton.setOnClickListener(v -> {
            ((TagNDiaryActivity) getContext()).updatePausePlay();
            doPauseResume();
        });
        // Rewind jumps 5 seconds back and fast forward 15 seconds ahead.
        mRewButton.setOnClickListener(v -> seekBy(-5000));
        mFfwdButton.setOnClickListener(v -> seekBy(15000));
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePauseButton();
    }

    public void setAnchorView(View view) {
        mAnchor = (ViewGroup) view;
    }

    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        mNextButton.setOnClickListener(next);
        mPrevButton.setOnClickListener(prev);
    }

    public void show() {
        // Because showing means having a parent, a repeated show() never adds the view twice; with
        // no anchor it only refreshes.
        if (!isShowing() && mAnchor != null) {
            mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        updatePauseButton();
        // Removing before posting keeps a single progress loop running.
        removeCallbacks(mShowProgress);
        post(mShowProgress);
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    public void hide() {
        removeCallbacks(mShowProgress);
        if (mAnchor != null) mAnchor.removeView(this);
    }

    public void pauseButtonPerformClick() {
        mPauseButton.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        mPauseButton.setEnabled(enabled);
        mNextButton.setEnabled(enabled);
        mPrevButton.setEnabled(enabled);
        // Seeking buttons also depend on what the player allows.
        mFfwdButton.setEnabled(enabled && mPlayer != null && mPlayer.canSeekForward());
        mRewButton.setEnabled(enabled && mPlayer != null && mPlayer.canSeekBackward());
        mProgress.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) mPlayer.pause();
        else mPlayer.start();
        // This refreshes the icon and restarts the progress loop, which had stopped while playback
        // was paused.
        show();
    }

    private void seekBy(int delta) {
        // The target is clamped at 0 only; a target past the end is passed on to seekTo as it is.
        mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() + delta));
        setProgress();
    }

    private void updatePauseButton() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mPauseButton.setContentDescription(getContext().getString(playing ? R.string.music_pause : R.string.music_play));
    }

    private int setProgress() {
        // While dragging it returns 0 and leaves the bar and texts alone.
        if (mPlayer == null || mDragging) return 0;
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // The long product avoids int overflow, since 3,000,000 ms times 1000 exceeds the int
        // range. For example, 90,000 of 180,000 ms gives 500. A duration of 0 leaves the bar
        // unchanged.
        if (duration > 0) mProgress.setProgress((int) (1000L * position / duration));
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // setProgress calls made by code also reach this listener; only user moves seek.
            if (!fromUser) return;
            // For example, progress 250 of a 200,000 ms track gives 50,000 ms.
            int newPosition = (int) ((long) mPlayer.getDuration() * progress / 1000L);
            mPlayer.seekTo(newPosition);
            mCurrentTime.setText(stringForTime(newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            show();
        }
    };

    private static String stringForTime(int timeMs) {
        // Partial seconds are dropped: 3,725,000 ms gives "1:02:05" and 65,000 ms gives "01:05".
        // Locale.US keeps the digits ASCII.
        int totalSeconds = timeMs / 1000;
        int hours = totalSeconds / 3600;
        if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, totalSeconds / 60 % 60, totalSeconds % 60);
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
