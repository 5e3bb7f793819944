/*
 * Video view whose playback runs on the single MediaPlayer of JZMediaManager; the static
 * CURRENT_JZVD marks which player holds it, and HANDLER with PROGRESS_TICK polls its position. A
 * tap goes from onClickStart to startVideo, which adds a TextureView; when its surface arrives
 * JZMediaManager.prepare runs, and onPrepared seeks to the kept position and starts. Completion
 * and errors call releaseAllVideos, which saves the position, removes the view and frees the
 * MediaPlayer. Each state change goes through an onStateX hook so subclasses can update their
 * views.
 */
package com.zenreno.lib.jzvd;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenreno.tagndiary.R;

/**
 * Video view on the shared MediaPlayer of JZMediaManager. The start button plays, pauses and
 * resumes; only one player plays at a time. The position of a video left unfinished is kept in
 * the preferences file "JZVD_PROGRESS" and playback resumes there.
 */
public abstract class JZVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_AUTO_COMPLETE = 4;
    public static final int STATE_ERROR = 5;

    /** The player that holds the shared MediaPlayer, null when none does. */
    static JZVideoPlayer CURRENT_JZVD;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself every 300 ms only while the current player is playing, so it stops by itself
     * on pause or release.
     */
    private static final Runnable PROGRESS_TICK = new Runnable() {
        @Override
        public void run() {
            if (CURRENT_JZVD != null && CURRENT_JZVD.state == STATE_PLAYING) {
                CURRENT_JZVD.onProgress(JZMediaManager.getCurrentPosition(), JZMediaManager.getDuration());
                HANDLER.postDelayed(this, 300);
            }
        }
    };

    /**
     * Only the onStateX hooks here assign it.
     */
    public int state = STATE_NORMAL;
    protected String url;
    protected FrameLayout textureViewContainer;
    protected ImageView startButton;
    private TextureView textureView;

    public JZVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected abstract int getLayoutId();

    /**
     * Runs from the constructor before subclass field initializers, so a subclass field with an
     * initializer would overwrite what an override assigns here.
     */
    protected void init(Context context) {
        inflate(context, getLayoutId(), this);
        textureViewContainer = findViewById(R.id.jz_surface_container);
        startButton = findViewById(R.id.jz_start);
        startButton.setOnClickListener(v -> onClickStart());
    }

    /**
     * screen (0 in an entry, 4 as a page of the full-screen viewer) and objects (a title) are
     * not used by this player.
     */
    public void setUp(String url, int screen, Object... objects) {
        // Releasing first saves the old video's position and stops it before the url changes.
        if (this == CURRENT_JZVD) releaseAllVideos();
        this.url = url;
        onStateNormal();
    }

    public String getCurrentUrl() {
        return url;
    }

    /**
     * Playing pauses and saves the position; paused resumes and restarts the ticks; any other
     * state, preparing included, starts over through startVideo.
     */
    protected void onClickStart() {
        if (state == STATE_PLAYING) {
            JZMediaManager.pause();
            saveProgress(getContext(), url, JZMediaManager.getCurrentPosition());
            onStatePause();
        } else if (state == STATE_PAUSE) {
            JZMediaManager.start();
            onStatePlaying();
            startProgressTimer();
        } else if (url != null) {
            startVideo();
        }
    }

    /** Releases any other player, then prepares this one once its surface is ready. */
    protected void startVideo() {
        // Releasing has to come before taking CURRENT_JZVD, since releaseAllVideos clears it.
        releaseAllVideos();
        CURRENT_JZVD = this;
        // The surface arrives later in onSurfaceTextureAvailable, so the player stays in the
        // preparing state until then.
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        textureViewContainer.addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        onStatePreparing();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A surface that arrives after another player took over is left unused.
        if (this == CURRENT_JZVD) JZMediaManager.prepare(this, url, new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the framework release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    void onPrepared() {
        // Callbacks that reach a player which no longer holds the MediaPlayer are dropped.
        if (this != CURRENT_JZVD) return;
        long saved = getContext().getSharedPreferences("JZVD_PROGRESS", Context.MODE_PRIVATE).getLong(url, 0);
        if (saved > 0) JZMediaManager.seekTo((int) saved);
        JZMediaManager.start();
        onStatePlaying();
        startProgressTimer();
    }

    void onAutoCompletion() {
        if (this != CURRENT_JZVD) return;
        releaseAllVideos();
        // Writing 0 after releaseAllVideos overwrites the position it saved, so the next play
        // starts from the beginning.
        saveProgress(getContext(), url, 0);
        onStateAutoComplete();
    }

    void onError() {
        if (this != CURRENT_JZVD) return;
        releaseAllVideos();
        onStateError();
    }

    private void removeTextureView() {
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
            textureView = null;
        }
    }

    protected void onStateNormal() {
        state = STATE_NORMAL;
    }

    protected void onStatePreparing() {
        state = STATE_PREPARING;
    }

    protected void onStatePlaying() {
        state = STATE_PLAYING;
    }

    protected void onStatePause() {
        state = STATE_PAUSE;
    }

    protected void onStateAutoComplete() {
        state = STATE_AUTO_COMPLETE;
    }

    protected void onStateError() {
        state = STATE_ERROR;
    }

    /** Called every 300 ms while playing; times in ms. */
    protected void onProgress(int position, int duration) {
    }

    private static void startProgressTimer() {
        // Removing first keeps a single tick chain running.
        HANDLER.removeCallbacks(PROGRESS_TICK);
        HANDLER.post(PROGRESS_TICK);
    }

    public static void cancelProgressTimer() {
        HANDLER.removeCallbacks(PROGRESS_TICK);
    }

    /** Stops the playing or paused video, keeping its position, and frees the MediaPlayer. */
    public static void releaseAllVideos() {
        cancelProgressTimer();
        // Taken and cleared first, so the surface and MediaPlayer callbacks that check
        // CURRENT_JZVD ignore this player from here on.
        JZVideoPlayer player = CURRENT_JZVD;
        CURRENT_JZVD = null;
        if (player != null) {
            if (player.state == STATE_PLAYING || player.state == STATE_PAUSE) {
                // The position is read before JZMediaManager.release, after which it would read 0.
                saveProgress(player.getContext(), player.url, JZMediaManager.getCurrentPosition());
            }
            player.removeTextureView();
            player.onStateNormal();
        }
        JZMediaManager.release();
    }

    /** Pauses the playing video, e.g. when its screen goes to the background. */
    public static void goOnPlayOnPause() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.state == STATE_PLAYING) {
            // Goes through the tap path so the position is saved as on a manual pause.
            CURRENT_JZVD.onClickStart();
        }
    }

    /** Forgets the kept position of url, or of every video when url is null. */
    public static void clearSavedProgress(Context context, String url) {
        SharedPreferences.Editor editor = context.getSharedPreferences("JZVD_PROGRESS", Context.MODE_PRIVATE).edit();
        // Each key in the JZVD_PROGRESS file is a url.
        if (url == null) editor.clear();
        else editor.remove(url);
        editor.apply();
    }

    private static void saveProgress(Context context, String url, long position) {
        // The url is the preferences key, so nothing is kept without one.
        if (url == null) return;
        context.getSharedPreferences("JZVD_PROGRESS", Context.MODE_PRIVATE).edit().putLong(url, position).apply();
    }
}
