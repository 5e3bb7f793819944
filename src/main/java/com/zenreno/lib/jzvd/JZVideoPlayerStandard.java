package com.zenreno.lib.jzvd;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenreno.photo.PhotoFullScreenActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.io.File;

/**
 * The player with a thumbnail, a start button, the play time and a download label. In the
 * full-screen viewer it hides the viewer's toolbar while a video plays.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer {
    public ImageView thumbImageView;
    private ProgressBar loadingView;
    private TextView timeView;
    private TextView downloadView;
    private Activity activity;
    private String videoName = "";

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jz_layout_standard;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        thumbImageView = findViewById(R.id.jz_thumb);
        loadingView = findViewById(R.id.jz_loading);
        timeView = findViewById(R.id.jz_time);
        downloadView = findViewById(R.id.jz_download);
    }

    /** The video's file name is the name that download progress is reported for. */
    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        videoName = new File(url).getName();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getVideoName() {
        return videoName;
    }

    /** A picked video gets a new name; it is copied under it when the entry is saved. */
    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    /** The file the player plays. */
    public String getVideoPath() {
        return url;
    }

    /** Shows the start button, so the video can be played. */
    public void enablePlayer() {
        startButton.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);
    }

    public void setDownloadText(String text) {
        downloadView.setText(text);
        downloadView.setVisibility(View.VISIBLE);
    }

    public void setDownloadText(int percent) {
        setDownloadText(String.format(getContext().getString(R.string.ss_028), percent));
    }

    @Override
    protected void onClickStart() {
        // A video that is not on the device (yet) cannot be played.
        if (state != STATE_PLAYING && state != STATE_PAUSE && !new File(url).exists()) {
            Utils.showToast(getContext(), getContext().getString(R.string.ss_031));
            return;
        }
        super.onClickStart();
    }

    @Override
    protected void onStateNormal() {
        super.onStateNormal();
        show(true, false, R.drawable.ic_video_icon);
    }

    @Override
    protected void onStatePreparing() {
        super.onStatePreparing();
        show(true, true, R.drawable.ic_video_icon);
    }

    @Override
    protected void onStatePlaying() {
        super.onStatePlaying();
        show(false, false, R.drawable.ic_video_pause);
    }

    @Override
    protected void onStatePause() {
        super.onStatePause();
        show(false, false, R.drawable.ic_video_icon);
    }

    @Override
    protected void onStateAutoComplete() {
        super.onStateAutoComplete();
        show(true, false, R.drawable.ic_video_icon);
    }

    @Override
    protected void onStateError() {
        super.onStateError();
        show(true, false, R.drawable.ic_video_icon);
    }

    @Override
    protected void onProgress(int position, int duration) {
        timeView.setText(JZUtils.stringForTime(position) + " / " + JZUtils.stringForTime(duration));
    }

    private void show(boolean thumb, boolean loading, int startIcon) {
        thumbImageView.setVisibility(thumb ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        startButton.setVisibility(loading ? View.GONE : View.VISIBLE);
        startButton.setImageResource(startIcon);
        timeView.setVisibility(state == STATE_PLAYING || state == STATE_PAUSE ? View.VISIBLE : View.GONE);
        if (activity instanceof PhotoFullScreenActivity) {
            ((PhotoFullScreenActivity) activity).clickVideoView(state == STATE_PLAYING ? 1 : 0);
        }
    }
}
