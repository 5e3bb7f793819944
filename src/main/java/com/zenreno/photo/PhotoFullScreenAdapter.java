/*
 * Builds the pages of a full-screen swipe viewer from a list of prefixed media strings. Each page
 * is a zoomable photo, a local video player or an embedded YouTube player, chosen by the string's
 * bracketed prefix. instantiateItem creates each page and records it in views under its position,
 * and destroyItem removes and releases it. The public helpers walk views to push download
 * progress, orientation changes and pause requests to the live pages. The host must be an
 * AppCompatActivity, and the click and YouTube-state callbacks further cast it to
 * PhotoFullScreenActivity.
 */
package com.zenreno.photo;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenreno.lib.bitmap.BitmapUtils;
import com.zenreno.lib.jzvd.JZVideoPlayerStandard;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;
import com.zenreno.youtube.YoutubeUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;

public class PhotoFullScreenAdapter extends PagerAdapter {
    AppCompatActivity activity;
    RequestManager glide;
    ArrayList<String> mediaArray;
    /**
     * Screen width in pixels at construction, used as the target width when sizing video
     * thumbnails; it is not refreshed afterwards.
     */
    final int videoWidth;
    /**
     * Pages currently instantiated, keyed by pager position; entries are added in instantiateItem
     * and dropped in destroyItem, so the loops below only reach pages the pager still holds.
     */
    SparseArray<View> views = new SparseArray<>();
    /**
     * Last YouTube player that reported PLAYING; this class only assigns it and never clears it.
     */
    private YouTubePlayer playingPlayer;

    public PhotoFullScreenAdapter(Activity activity, RequestManager glide, ArrayList<String> mediaArray) {
        // The cast requires an AppCompatActivity, whose lifecycle is later used to observe YouTube
        // player views.
        this.activity = (AppCompatActivity) activity;
        this.mediaArray = mediaArray;
        this.glide = glide;

        videoWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCount() {
        return mediaArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == o;
    }

    // 처음 페이지 호출 시 하나의 페이지를 만들어주는 메소드
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;

        // 컨테이너에 들어갈 내용을 담을 뷰를 만듬
        String imgItem = mediaArray.get(position);
        // Every handled prefix is five characters, two brackets around three letters, which is why
        // substring(5) yields the bare file name. The f&i and f&v prefixes resolve to the file
        // directory, the others to the image or video directory.
        if (imgItem.startsWith("\u3014img\u3015") || imgItem.startsWith("\u3014dwg\u3015") || imgItem.startsWith("\u3014f&i\u3015")) {
            // photoView 생성
            PhotoView photoView = new PhotoView(activity);
            view = photoView;
            view.setOnClickListener(v -> ((PhotoFullScreenActivity) activity).clickPhotoView());

            // Allows pinch zoom up to eight times the fitted size.
            photoView.setMaximumScale(8f);
            String path = imgItem.startsWith("\u3014f&i\u3015") ? PathUtils.DIRECTORY_FILE : PathUtils.DIRECTORY_IMAGE;
            String galleryImage = path + imgItem.substring(5);
            glide.load(galleryImage)
                    .into(photoView);

            container.addView(view);
            views.put(position, photoView);
        } else if (imgItem.startsWith("\u3014vid\u3015") || imgItem.startsWith("\u3014f&v\u3015")) {
            String path = imgItem.startsWith("\u3014f&v\u3015") ? PathUtils.DIRECTORY_FILE : PathUtils.DIRECTORY_VIDEO;
            String galleryVideo = path + imgItem.substring(5);
            // videoPlayer 생성
            JZVideoPlayerStandard jzp = new JZVideoPlayerStandard(activity);
            view = jzp;
            view.setOnClickListener(v -> ((PhotoFullScreenActivity) activity).clickPhotoView());

            jzp.setUp(galleryVideo, 4);
            jzp.setActivity(activity);

            // When the video is on disk, Glide's frame at 15000000 microseconds (15 seconds)
            // becomes the thumbnail, sized to the screen width and the video's own aspect ratio.
            if (PathUtils.fileExists(galleryVideo)) {
                glide.asBitmap()
                        .load(galleryVideo)
                        .apply(new RequestOptions()
                                .frame(15000000)
                                .override(videoWidth, getVideoHeight(galleryVideo, videoWidth))
                                .centerCrop()
                                .error(R.drawable.ic_empty_video))
                        .into(jzp.thumbImageView);
            } else {
                // Without the video file, a same-named .jpg in the image directory is shown
                // instead, e.g. 〔vid〕clip.mp4 loads DIRECTORY_IMAGE + clip.jpg. Memory and disk
                // caches are both skipped, so each load reads the file again.
                String imgName = imgItem.substring(5).replace(".mp4", ".jpg");
                String photoFile = PathUtils.DIRECTORY_IMAGE + imgName;

                glide.load(photoFile)
                        .apply(new RequestOptions()
                                .override(videoWidth, getBitmapHeight(photoFile, videoWidth))
                                .centerCrop()
                                .error(R.drawable.ic_empty_video))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .skipMemoryCache(true) // 메모리 캐시 사용 여부를 설정한다.
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(jzp.thumbImageView);
            }

            container.addView(view);
            views.put(position, jzp);
        } else if (imgItem.startsWith("\u3014you\u3015")) {
            // The text after the prefix is kept whole for the tag and the Shorts check, while only
            // the extracted ID goes to the player.
            String vid = mediaArray.get(position).substring(5);
            String videoId = YoutubeUtils.getYoutubeVideoId(vid);
            view = LayoutInflater.from(activity).inflate(R.layout.youtube_pager_item, null);

            YouTubePlayerView youTubePlayerView = view.findViewById(R.id.youtubePlayerView);

            // youtubeLayoutParams reads this tag later to tell Shorts pages apart, so it must be
            // set on every YouTube page.
            youTubePlayerView.setTag(vid);

            boolean isShorts = vid.contains("shorts/");
            if (isShorts) {
                // Shorts get a 9:16 box of screen width, e.g. width 1080 gives height 1080 * 16 /
                // 9.0 = 1920.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.SCREEN_WIDTH, (int) (Utils.SCREEN_WIDTH * 16 / 9.0));
                params.gravity = Gravity.CENTER;
                youTubePlayerView.setLayoutParams(params);
            }

            int orientation = activity.getResources().getConfiguration().orientation;
            setYoutubeOrientation(orientation, isShorts, youTubePlayerView);

            // setup registers the view as a lifecycle observer, which destroyItem undoes.
            setup(youTubePlayerView, videoId);

            container.addView(view);
            views.put(position, youTubePlayerView);
        }

        // For a string with none of the handled prefixes, nothing is added to the container and
        // null is returned.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // For YouTube pages, object is the inflated root while views holds the inner
        // YouTubePlayerView, so the position lookup is what finds the player to release.
        View page = views.get(position);
        if (page instanceof YouTubePlayerView) {
            // Removing the observer before release undoes the registration made in setup.
            activity.getLifecycle().removeObserver((YouTubePlayerView) page);
            ((YouTubePlayerView) page).release();
        }
        views.remove(position);
    }

    /**
     * Updates the download label of each live video page whose video name equals vName. A percent
     * of 1000 shows a fixed string resource instead of the number.
     */
    public void onDownloadUpdate(String vName, int percent) {
        for (int i = 0; i < views.size(); i++) {
            int key = views.keyAt(i);
            View view = views.get(key);
            if (view instanceof JZVideoPlayerStandard) {
                JZVideoPlayerStandard jzv = (JZVideoPlayerStandard) view;

                if (vName.equals(jzv.getVideoName())) {
                    if (percent == 1000) {
                        jzv.setDownloadText(activity.getString(R.string.ss_030));
                    } else
                        jzv.setDownloadText(percent);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Height that keeps the video's aspect ratio at the given width, read by preparing a
     * MediaPlayer on the path. Example: width 1080 and a 1920x1080 video give 1080 * 1080 / 1920 =
     * 607. Any failure, including a zero video width, falls back to 16:9, here also 607. The
     * player is reset and released in every case.
     */
    public int getVideoHeight(String galleryVideo, int videoWidth) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(activity, Uri.parse(galleryVideo));
            mediaPlayer.prepare();
            return videoWidth * mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth();
        } catch (Exception e) {
            return videoWidth * 9 / 16;
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        }
    }

    /**
     * Height for an image scaled to imgWidth. Only the bounds are decoded, and width and height
     * are swapped when the EXIF orientation is 90 or 270. Example: a 4000x3000 image rotated 90 at
     * width 1080 gives 1080 * 4000 / 3000 = 1440. A zero width throws ArithmeticException and
     * falls back to width * 4 / 3 for rotated images (1440) or width * 16 / 9 otherwise (1920).
     */
    private int getBitmapHeight(String galleryImage, int imgWidth) {
        int exifOrientation = BitmapUtils.GetExifOrientation(galleryImage);
        boolean isRotate = exifOrientation == 90 || exifOrientation == 270;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(galleryImage, options);

        int dstWidth = isRotate ? options.outHeight  : options.outWidth;
        int dstHeight = isRotate ? options.outWidth : options.outHeight;
        try {
            return imgWidth * dstHeight / dstWidth;
        } catch (ArithmeticException e) {
            return isRotate ? imgWidth * 4 / 3 : imgWidth * 16 / 9;
        }
    }

    public void setup(final YouTubePlayerView youTubePlayerView, final String videoId) {
        final IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder().controls(1).build();
        activity.getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // The video is only cued, not started, and only when YoutubeUtils reports a usable
                // connection; otherwise the player stays empty.
                if (YoutubeUtils.isYoutubeConnectionStatus(activity))
                    youTubePlayer.cueVideo(videoId, 0);
            }

            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                // PLAYING passes 1 to the activity's toolbar handler, and every other state passes
                // 0.
                if (state == PlayerConstants.PlayerState.PLAYING) playingPlayer = youTubePlayer;
                ((PhotoFullScreenActivity) activity).youtubeToolbarVisibility(state == PlayerConstants.PlayerState.PLAYING ? 1 : 0);
            }

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
            }
        }, iFramePlayerOptions);
    }

    /**
     * Re-applies orientation sizing to every live YouTube page for a new orientation value.
     */
    public void youtubeLayoutParams(int orientation) {
        for (int i = 0; i < views.size(); i++) {
            int key = views.keyAt(i);
            View view = views.get(key);
            if (view instanceof YouTubePlayerView) {
                YouTubePlayerView youTubePlayerView = (YouTubePlayerView) view;
                boolean isShorts = youTubePlayerView.getTag().toString().contains("shorts/");
                setYoutubeOrientation(orientation, isShorts, youTubePlayerView);
            }
        }
    }

    /**
     * Shorts and regular videos are sized opposite ways: a regular video fills the parent in
     * landscape and wraps in portrait, and Shorts do the reverse. Any other orientation value
     * leaves the view unchanged.
     */
    public void setYoutubeOrientation(int orientation, boolean isShorts, YouTubePlayerView youTubePlayerView) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 가로모드
            if (isShorts) youTubePlayerView.wrapContent();
            else youTubePlayerView.matchParent();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 세로모드
            if (isShorts) youTubePlayerView.matchParent();
            else youTubePlayerView.wrapContent();
        }
    }

    /**
     * Pauses the last player that reported PLAYING, if there is one.
     */
    public void pauseYoutubePlayer() {
        if (playingPlayer != null) {
            playingPlayer.pause();
        }
    }
}
