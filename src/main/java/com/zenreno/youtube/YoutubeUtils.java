/*
 * Static helpers for YouTube links: extracting a video id from a URL, building thumbnail
 * addresses, preferring thumbnails cached as files named after the id, opening a video, toggling
 * full screen, and deciding whether network use is allowed. getYoutubeVideoId is the base the link
 * helpers build on.
 */
package com.zenreno.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.sync.NetworkUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeUtils {

    public static String getYoutubeVideoId(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // Shorts paths are rewritten into the watch?v= form so the query branch of the regex
        // captures their id.
        url = url.replace("shorts/", "watch?v=");
        String videoId2 = null;

        // The lookahead accepts only youtube.com, youtube-nocookie.com or youtu.be hosts,
        // optionally with scheme and subdomain; group 1 is the text after a short-link path, v/,
        // vi/, u/ plus one word character and a slash, embed/, or a v= or vi= parameter, up to the
        // next #, & or ?. For a short-link path /abc?t=5 it yields abc; with no match the result
        // stays null.
        String regex = "^(?=(?:[a-z][a-z0-9+.\\-]*:)?(?://)?(?:[^/?#]*\\.)?(?:youtube(?:-nocookie)?\\.com|youtu\\.be)(?:[:/?#]|$)).*(?:(?:youtu\\.be\\/|v\\/|vi\\/|u\\/\\w\\/|embed\\/)|(?:(?:watch)?\\?v(?:i)?=|\\&v(?:i)?=))([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);

        if (matcher.find()) {
            videoId2 = matcher.group(1);
        }

        return videoId2;
    }

    public static boolean isYoutubeUrl(String url) {
        return (getYoutubeVideoId(url) != null);
    }

    public static String getYoutubeMaxThumbnail(String videoId) {
        return "https://i.ytimg.com/vi/" + videoId + "/maxresdefault.jpg";
    }

    public static String getYoutubeThumbnail(String url) {
        return "https://img.youtube.com/vi/" + getYoutubeVideoId(url) + "/mqdefault.jpg";
    }

    public static void watchYoutubeVideo(Activity activity, String videoId) {
        try {
            // Tries the vnd.youtube scheme first and falls back to the web watch page when
            // ActivityNotFoundException is thrown.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            Utils.callActivityForResult(activity, intent, 101, 0);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + videoId));
            Utils.callActivityForResult(activity, intent, 101, 0);
        }
    }

    public static boolean isYoutubeConnectionStatus(Context context) {
        // Wi-Fi is always accepted; mobile data only when YOUTUBE_USE_DATA is set; any other
        // status is refused.
        boolean useMobile = Utils.pref.getBoolean("YOUTUBE_USE_DATA", false);
        int status = NetworkUtils.getConnectivityStatus(context);
        return useMobile ? (status == NetworkUtils.TYPE_WIFI || status == NetworkUtils.TYPE_MOBILE) : (status == NetworkUtils.TYPE_WIFI);
    }

    public static void hideSupportActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.hide();
        }
        // Paired with showSupportActionBar, which clears the FLAG_FULLSCREEN set here and shows
        // the action bar again.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void showSupportActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.show();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static String getYoutubeUrl(String dir, String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            String path = dir + videoId + ".jpg";
            if (PathUtils.fileExists(path)) return path;
        }

        // Falls back to the remote max-resolution thumbnail when no cached file exists for the id.
        return getYoutubeMaxThumbnail(videoId);
    }

    public static String getYoutubeFileUrl(String dir, String path) {
        String videoId = getYoutubeVideoId(path);
        if (!TextUtils.isEmpty(videoId)) {
            String filePath = dir + videoId + ".jpg";
            if (PathUtils.fileExists(filePath)) return filePath;
        }

        // Without a cached thumbnail the input is returned unchanged.
        return path;
    }
}
