/*
 * Holds process-wide static state and helpers shared by the app's screens: preference, database
 * and display values, theme and status-bar coloring, color and unit conversions, toasts and
 * snackbars, animations, image loading, reminders and memo file cleanup. initPreferences must run
 * before any method that reads pref or writes through edit, and initDbInstance fills db once. The
 * lock flow shares two flags: callActivityForResult and sendEmail set callActivity, goAppsPage
 * clears lockState2, and onResumeLockState reads both on the next resume to decide whether to show
 * the password screen.
 */
package com.zenreno.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenreno.alarm.AlarmReceiver;
import com.zenreno.lib.bitmap.BitmapUtils;
import com.zenreno.lib.jzvd.JZUtils;
import com.zenreno.lib.louvre.Louvre;
import com.zenreno.lib.springylib.SpringAnimationType;
import com.zenreno.lib.springylib.SpringyAnimator;
import com.zenreno.sqlite.helper.TagNDBHelper;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.LoginActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.youtube.YoutubeUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every field and method here is static, so a value set by one screen is seen by every other
 * screen in the process.
 */
public class Utils {

    public static final int LAYOUTINDEX = 1;
    public static final int TIMELINE = 0;
    // NORMAL MODE RETURN VALUE
    public static final int RESULT_NONE = 101; // Load
    /**
     * Screen result codes: RESULT_MEMO is 100 and the rest run upward from 101 with gaps, so each
     * value in this group is distinct.
     */
    public static final int RESULT_TODOLIST = 102; // 해야할일리스트
    public static final int RESULT_TAG = 103;
    public static final int RESULT_GROUP = 104;
    public static final int RESULT_MEMO = 100; // MEMO VIEW ACTIVITY 메모리스트 보기
    public static final int RESULT_MAP = 107;
    public static final int RESULT_SEARCH = 108;
    public static final int RESULT_TRASH = 109;
    public static final int RESULT_SETTINGS = 110;
    public static final int RESULT_CALENDAR = 111;
    public static final int RESULT_CALENDAR_YEAR = 112;
    public static final int RESULT_LIST_FILE = 113;
    public static final int RESULT_FOLDER = 121;

    public static final int RESULT_BILLING = 10000;
    public static final int REQUEST_LOCATION_SETTING = 221;
    public static final int REQUEST_SAF_FILE = 8001;
    public static final int REQUEST_SAF_DIR = 8002;

    public static String COLOR_00C = "color_00c";
    public static String PATTERN_00C = "pattern_00c";
    /**
     * onResumeLockState compares the stored password length against this value, so a stored
     * password of any other length never brings up the lock screen.
     */
    public static int PASSWORD_LENGTH = 4;
    /**
     * Preference key read by isPremium; a true value stored under it marks premium, and it reads
     * as false when never stored.
     */
    public static final String REMOVE_ADS = "remove_ads_2021_06";

    /**
     * Request codes for permission and activity-result callbacks; a caller matches the returned
     * code against these values.
     */
    public static final int REQUEST_POST_NOTIFICATIONS = 9208;
    public static final int REQUEST_RECORD_AUDIO = 9206;
    public static final int REQUEST_MUSIC_EXTERNAL_STORAGE = 9108;
    public static final int REQUEST_READ_MEDIA_AUDIO = 9107;
    public static final int REQUEST_READ_MEDIA_VIDEO = 9106;
    public static final int REQUEST_READ_MEDIA_IMAGES = 9105;
    public static final int REQUEST_GET_ACCOUNT = 9104;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 9103;
    public static final int REQUEST_ACCESS_MEDIA_LOCATION = 9109;
    public static final int REQUEST_FINE_LOCATION = 10001;
    public static final int REQUEST_MUSIC_FILE = 10001;
    public static final int REQUEST_PLACE_PICKER = 5001;
    public static final int PERMISSION_GRANTED = 1001;
    public static final int REQUEST_PERMISSION = 1002;
    public static final int REQUEST_CROP_IMAGE = 3001;
    public static final int REQUEST_PICK_IMAGE = 3002;
    public static final int REQUEST_CAPTURE_IMAGE = 3003;
    public static final int REQUEST_DRAWING = 3004;
    public static final int REQUEST_PICK_VIDEO = 4000;
    public static final int REQUEST_SETTING = 4002;

    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes, which still fits in an int.
     */
    public static final int FILE_SIZE_LIMIT = 200 * 1024 * 1024;
    public static final int VIDEO_INTERVAL = 15000000;
    public static final int DRIVE_DB_SIZE = 15;
    public static final int REQUEST_AUTHORIZATION_SYNC = 92;
    public static final int REQUEST_SERVICE_ACCOUNT_PICKER = 91;
    /**
     * Suffix tested by isDrawingFile with endsWith, so a name such as note_s.png counts as a
     * drawing.
     */
    public static final String DRAWING_EXTENSION = "_s.png";
    public static final String EXPORT_NAME = "tagn_";
    // DOWNLOAD
    public static final int DOWNLOAD_IMAGE = 9991;
    /**
     * Download kind codes, consecutive from 9991 to 9994.
     */
    public static final int DOWNLOAD_AUDIO = 9992;
    public static final int DOWNLOAD_VIDEO = 9993;
    public static final int DOWNLOAD_FILE = 9994;
    public static final String DEFAULT_STRING = "Default";

    // tag
    public static final int TAGMAXLENGTH = 23;
    /**
     * Extra and payload key strings; they only carry meaning by matching the same constant on the
     * reading side.
     */
    public static final String EXTRA_SELECTION = "extra.SELECTION";
    public static final String PAYLOAD_SELECTION = "selection";
    public static final String PAYLOAD_UNSELECTION = "unSelection";
    public static final String PAYLOAD_TAG = "tag";
    public static final String PAYLOAD_UPDATENOTE = "updateNote";
    public static final String PAYLOAD_BGCOLOR = "bgColor";
    /**
     * Palette colors as six hex digits RRGGBB with no leading #; getTagColor matches these exact
     * uppercase strings, so a lowercase or #-prefixed value is not remapped.
     */
    public static final String WHITE = "FFFFFF";
    public static final String BLACK = "000000";
    public static final String RED = "F54D40";
    public static final String ORANGE = "FF9800";
    public static final String AMBER = "FFC107";
    public static final String YELLOW = "FDD835";
    public static final String LIME = "C0CA33";
    public static final String LIGHTGREEN = "8BC34A";
    public static final String TEAL = "19A094";
    public static final String CYAN = "00BCD4";
    public static final String BLUE = "2196F3";
    public static final String LIGHTBLUE = "03A9F4";
    public static final String INDIGO = "5262BC";
    public static final String PURPLE = "A841BA";
    public static final String PINK = "EC3B77";
    public static final String BROWN = "86665A";
    public static final String GREY = "9E9E9E";
    public static final String LIGHT = "E6F2F4";
    public static final String SELECTED = "53477F";
    /**
     * Two-digit hex alpha prefixes out of 255: 26 is 38 (about 15%), 33 is 51 (20%), 80 is 128
     * (about 50%), B2 is 178 (about 70%) and D9 is 217 (about 85%). opacityToHexString produces
     * the same form, e.g. 0.15 gives 26.
     */
    public static final String BG_ALPHA = "26";
    public static final String BG_ALPHA_20 = "33";
    public static final String BG_ALPHA_50 = "80";
    public static final String BG_ALPHA_70 = "B2";
    public static final String BD_ALPHA = "D9";

    // Edit_mode
    public static final int BLACK_COLOR_POSITION = 19;
    /**
     * Palette slot positions following BLACK_COLOR_POSITION, so the three occupy consecutive slots
     * 19 to 21.
     */
    public static final int RECENT_COLOR_POSITION = 20;
    public static final int CUSTOM_COLOR_POSITION = 21;
    public static final int BRUSH_SIZE = 8;
    public static final int ERASER_SIZE = 18;
    /**
     * ARGB int; the leading FF byte makes the brush fully opaque.
     */
    public static final int BRUSH_COLOR = 0xFF00E5FF;

    public static final String PAYLOAD_PLAYSONG = "musicPlay";
    public static final String PAYLOAD_PAUSEPLAY = "pauseResume";
    public static final String PAYLOAD_ITEMMOVE = "itemMove";
    public static final int DEFAULT_ALIGNMENT = 0;
    public static final int DEFAULT_FONT_SIZE = 16;
    public static final int MUSICPLAY = 1;
    /**
     * lockState2 starts false, so the first onResumeLockState that reaches it only arms it instead
     * of showing the lock screen.
     */
    public static boolean editUrl = false, lockState, lockState2;
    public static String language, google_api_key;
    /**
     * Filled by initDateTimeFormat and getScreenSize; they stay 0 until those run.
     */
    public static int dateFormat, SCREEN_WIDTH, SCREEN_HEIGHT;
    /**
     * Shared database helper and preference pair; pref and edit are created together by
     * initPreferences, and edit is reused by every savePrefs overload.
     */
    public static TagNDBHelper db;
    public static SharedPreferences pref;
    public static SharedPreferences.Editor edit;
    public static ArrayList<Memo> mMemoArray = new ArrayList<>();
    public static ArrayList<String> koholidaysName = new ArrayList<>();
    /**
     * Holiday date lists are compared by exact string equality in getDayColor, so entries must use
     * the same yyyy-MM-dd form as the day passed in.
     */
    public static ArrayList<String> koholidaysDate = new ArrayList<>();
    public static ArrayList<String> holidaysName = new ArrayList<>();
    public static ArrayList<String> holidaysDate = new ArrayList<>();
    /**
     * Ids of files being downloaded; isRunningDownload checks membership here.
     */
    public static ArrayList<String> downloadList = new ArrayList<>();
    /**
     * Cached spring animator, created lazily by playAnimateButton and reused afterwards.
     */
    public static SpringyAnimator springHelper;
    public static boolean callActivity;
    public static int currentView;
    /**
     * Written by both setFontSize and resizeNote and read by getFontSize; whichever ran last wins.
     */
    public static float fontSize;
    public static int FILECOUNT = 1, PHOTOCOUNT = 10, YOUTUBECOUNT = 5;
    public static String playingYoutubeVideoId;
    public static Typeface appTypeface;
    /**
     * Elapsed-realtime stamp of the last accepted click, moved only when clickInterval lets a
     * click pass.
     */
    private static long lastClickTime = 0;
    private static final long CLICK_INTERVAL = 300;

    /**
     * Requires initPreferences first, since pref is null until then; false when the key was never
     * stored.
     */
    public static boolean isPremium() {
        return pref.getBoolean(REMOVE_ADS, false);
    }

    public static void log(String value) {
        // Logs at error level under one fixed tag, so all app messages share one filter.
        Log.e("TAGN", value); // logcat
    }

    public static boolean isDrawingFile(String name) {
        return name.endsWith(DRAWING_EXTENSION);
    }

    /**
     * Sets the process-wide night mode from the stored THEME_DARK flag, where an absent flag means
     * light.
     */
    public static void applyTheme(Activity a) {
        if (Utils.pref.getBoolean("THEME_DARK", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static boolean isDarkTheme(Context c) {
        // Reads the night bits of the current configuration, so it reflects what is displayed now
        // rather than the stored preference; an unset or "no" night value both give false.
        return (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Toggles against what is currently displayed: dark switches to light and stores false, light
     * switches to dark and stores true, so the stored flag matches the new mode for applyTheme to
     * restore later.
     */
    public static void applyDayNightTheme(Context c) {
        if (isDarkTheme(c)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            savePrefs("THEME_DARK",false);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            savePrefs("THEME_DARK",true);
        }
    }

    /**
     * Only dark mode changes the navigation bar; in light mode the window keeps its existing
     * color.
     */
    public static void darkThemeNavigationBarColor(Activity activity) {
        if (isDarkTheme(activity)) {
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.black));
        }
    }

    /**
     * Dialog variant, using navBar_background rather than black.
     */
    public static void darkThemeNavigationBarColor(Dialog dialog) {
        if (isDarkTheme(dialog.getContext())) {
            dialog.getWindow().setNavigationBarColor(ContextCompat.getColor(dialog.getContext(), R.color.navBar_background));
        }
    }

    /**
     * In dark mode each of the 14 palette constants from RED to BROWN is swapped for a lighter
     * tone; WHITE, BLACK, GREY, LIGHT, SELECTED and any custom value fall through unchanged, as
     * does every value in light mode. Example: RED F54D40 becomes F9938B only when isDarkTheme is
     * true.
     */
    public static String getTagColor(Context context, String color) {
        if (isDarkTheme(context)) {
            switch (color) {
                case RED -> color = "F9938B";
                case ORANGE -> color = "FFC063";
                case AMBER -> color = "FFD968";
                case YELLOW -> color = "FEE784";
                case LIME -> color = "D9DE82";
                case LIGHTGREEN -> color = "B8DB91";
                case TEAL -> color = "73C5BD";
                case CYAN -> color = "63D6E5";
                case BLUE -> color = "77BFF8";
                case LIGHTBLUE -> color = "65CAF9";
                case INDIGO -> color = "959FD6";
                case PURPLE -> color = "CA8BD5";
                case PINK -> color = "F388AC";
                case BROWN -> color = "E5B080";
            }
        }
        return color;
    }

    /**
     * Both results are palette strings without a leading #, BLACK for dark mode and WHITE
     * otherwise.
     */
    public static String getTagWhite(Context c) {
        return Utils.isDarkTheme(c) ? BLACK : WHITE;
    }

    /**
     * Splits the stored urlStyle on its separator character; with nothing stored, the default
     * yields three parts, a # color string and two 1 values, so callers indexing 0 to 2 get values
     * before any save.
     */
    public static String[] getUrlStyleSplit() {
        return pref.getString("urlStyle", "#FF807A" + "\u2015" + "1" + "\u2015" + "1").split("\u2015");
    }

    /**
     * Creates the helper only while db is still null, so repeated calls keep the first instance.
     */
    public static void initDbInstance(Context context) {
        if (db == null)
            db = TagNDBHelper.getInstance(context);
    }

    /**
     * Must run before any pref read or savePrefs call; creating edit once means every savePrefs
     * call shares one editor.
     */
    public static void initPreferences(Context c) {
        if (pref == null) {
            pref = PreferenceManager.getDefaultSharedPreferences(c);
            edit = pref.edit();
        }
    }

    public static void getLanguage(Context c) {
        // Stores the two-letter language code of the current locale; must run before
        // isKoJaLanguage and setReplaceText, which call equals on it.
        Utils.language = c.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isKoJaLanguage() {
        return Utils.language.equals("ko") || Utils.language.equals("ja");
    }

    public static void initDateTimeFormat() {
        // Stored format index, 4 when unset.
        Utils.dateFormat = pref.getInt("date_format", 4);
    }

    /**
     * Caches the pixel size from the current display metrics; getRealScreenSize reads the full
     * physical height instead.
     */
    public static void getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = displayMetrics.widthPixels;
        SCREEN_HEIGHT = displayMetrics.heightPixels;
    }

    public static int getDefaultFolderId() {
        // Folder id 1 is used when no default was stored.
        return Utils.pref.getInt("defaultFolderId", 1);
    }

    public static void customStatusBarColor(Activity activity, int colorResId, boolean setDarken) {
        // With setDarken the resolved color passes through darkenColor first, lowering its
        // brightness to 80%.
        if (setDarken)
            activity.getWindow().setStatusBarColor(darkenColor(ContextCompat.getColor(activity, colorResId)));
        else
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorResId));
    }

    public static void customStatusBarColor(Dialog dialog, int colorResId, boolean setDarken) {
        if (setDarken)
            dialog.getWindow().setStatusBarColor(darkenColor(ContextCompat.getColor(dialog.getContext(), colorResId)));
        else
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(dialog.getContext(), colorResId));
    }

    /**
     * Converts to HSV and scales only the value, keeping hue and saturation; e.g. white has value
     * 1.0, which becomes 0.8, a grey of 204 per channel. The one-argument HSVToColor returns a
     * fully opaque color, so any source alpha is dropped.
     */
    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public static void customActivityBackgroundColor(Activity activity, int colorResId) {
        // Paints the decor view, which sits behind all window content.
        activity.getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(activity, colorResId));
    }

    /**
     * Applies to all four compound drawables; a resource id of 0 clears any filter instead of
     * tinting, and SRC_IN keeps each drawable's shape while replacing its colors.
     */
    public static void setTextViewDrawableColor(Context context, TextView textView, int colorResID) {
        Drawable[] drawables = textView.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                if (colorResID == 0) {
                    drawable.clearColorFilter();
                } else {
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, colorResID), PorterDuff.Mode.SRC_IN));
                }
            }
        }
    }

    /**
     * From Android N on, a file must be shared as a content URI from the FileProvider whose
     * authority matches the one given here; older versions use a plain file URI.
     */
    public static Uri getFileUri(Context context, File file) {
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(context, "com.zenreno.tagndiary.fileprovider", file);
        } else {
            photoURI = Uri.fromFile(file);
        }
        return photoURI;
    }

    /**
     * Index 0 of the external files dirs is primary storage; a second non-null entry is returned
     * as the removable card path, and an empty string is returned when there is no second entry or
     * either one is null.
     */
    public static String getRemovableSDCardPath(Context context) {
        File[] storages = ContextCompat.getExternalFilesDirs(context, null);
        if (storages.length > 1 && storages[0] != null && storages[1] != null)
            return storages[1].toString();
        else
            return "";
    }

    /**
     * Masks off alpha and pads to six uppercase digits, e.g. 0xFF2196F3 gives #2196F3 and
     * 0xFF0000FF gives #0000FF.
     */
    public static String getHex(int color) {
        return "#" + String.format("%06X", (0xFFFFFF & color));
    }

    /**
     * Puts an alpha byte from opacityToHexString before the RGB digits, e.g. color 0xFF2196F3 at
     * 0.5 gives 255 × 0.5 = 127.5, rounded 128, hex 80, so #802196F3.
     */
    public static String getAlphaHex(int color, double alphaOpacity) {
        String hexColor = String.format("%06X", 0xFFFFFF & color);
        String hexAlpha = opacityToHexString(alphaOpacity);
        return "#" + hexAlpha + hexColor;
    }

    public static String opacityToHexString(double Opacity) {
        double relativeOpacity = Opacity;
        // Rounds opacity to two decimals first, then scales to 0–255: 0.15 stays 0.15, and 255 ×
        // 0.15 = 38.25 rounds to 38, hex 26.
        relativeOpacity = Math.round(relativeOpacity * 100.0) / 100.0;
        relativeOpacity = Math.round(255.0 * relativeOpacity);
        String alphaString = Integer.toHexString((int) relativeOpacity).toUpperCase();

        // Single-digit hex needs a leading zero to stay two characters, e.g. 0.02 gives 5.1,
        // rounded 5, so 05.
        if (alphaString.length() == 1) {
            alphaString = "0" + alphaString;
        }
        return alphaString;
    }

    /**
     * Fourteen-digit timestamp to the second in the device time zone; Locale.US keeps the digits
     * ASCII whatever the system language.
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Uses the custom layout when an Activity can be found behind the context, otherwise falls
     * back to a plain system toast.
     */
    public static void showToast(Context context, String msg) {
        Activity mAct = JZUtils.scanForActivity(context);
        if (mAct != null) {
            showToast(mAct, msg);
        } else
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a short toast from toast_layout with the message text, pinned to bottom center.
     */
    public static void showToast(Activity activity, String msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, activity.findViewById(R.id.toast_layout));
        TextView toastMsg = layout.findViewById(R.id.toast_msg);
        toastMsg.setText(msg);

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        toast.show();
    }

    /**
     * Attaches to the content view and restyles the bar background and its text view; text
     * alignment needs API 23, so older versions center by gravity instead.
     */
    public static void ShowSnackBar(Activity activity, String msg) {
        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.toast_bg));
        TextView textView = view.findViewById(cn.forward.androids.R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.tint_white));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    /**
     * Only styles a snackbar the caller already made; the caller still has to call show.
     */
    public static void SnackBarStyle(Context context, Snackbar snackbar) {
        snackbar.setTextColor(ContextCompat.getColor(context, R.color.tint_white))
                .setActionTextColor(ContextCompat.getColor(context, R.color.neon_lime))
                .setBackgroundTint(ContextCompat.getColor(context, R.color.toast_bg));
    }

    /**
     * Treats null, whitespace-only strings, empty Lists, empty Maps and zero-length object arrays
     * as empty; anything else, including an empty Set or a primitive array, returns false.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if ((object instanceof String) && (((String) object).trim().length() == 0)) {
            return true;
        }
        if (object instanceof List<?>) {
            return ((List<?>) object).isEmpty();
        }

        if (object instanceof Map<?, ?>) {
            return ((Map<?, ?>) object).isEmpty();
        }

        if (object instanceof Object[]) {
            return (((Object[]) object).length == 0);
        }

        return false;
    }

    /**
     * Compares as multisets: both null is equal, one null or differing sizes is not, otherwise
     * both are sorted and compared element by element. Sorting reorders the caller's lists in
     * place, and elements must be non-null. Example: [b,a,a] and [a,b,a] both sort to [a,a,b] and
     * match.
     */
    public static boolean equalLists(ArrayList<String> lst1, ArrayList<String> lst2) {
        // null checking
        if (lst1 == null && lst2 == null) {
            return true;
        } else if ((lst1 == null) || (lst2 == null) || (lst1.size() != lst2.size())) {
            return false;
        }
        // sort and compare two lists
        Collections.sort(lst1);
        Collections.sort(lst2);
        return lst1.equals(lst2);
    }

    /**
     * Keeps the first occurrence of each value in original order, e.g. [x,y,x] gives [x,y];
     * contains makes it quadratic in list size, and the input list is left as it was.
     */
    public static ArrayList<String> removeDuplicateList(ArrayList<String> tags) {
        ArrayList<String> newList = new ArrayList<>();
        for (String element : tags) {
            if (!newList.contains(element)) {
                newList.add(element);
            }
        }
        return newList;
    }

    /**
     * Derives note text size as 14.5 minus scale, half a point smaller for Korean or Japanese;
     * e.g. scale 1.5 gives 13.0, or 12.5 for ko. Also overwrites the shared fontSize.
     */
    public static float resizeNote(float scale) {
        fontSize = 14.5f - scale;
        if (Utils.isKoJaLanguage())
            fontSize -= 0.5f;

        return fontSize;
    }

    public static void setFontSize() {
        // Reads the stored int size, 16 when unset, widened to float.
        fontSize = pref.getInt("note_font", 16);
    }

    public static float getFontSize() {
        return fontSize;
    }

    public static float getFontScale() {
        // Stored list font scale, 1.0 by default; setListCardViewSize only acts when it is below
        // 1.
        return Utils.pref.getFloat("fontScale", 1.0f);
    }

    //dp, sp 단위 변환 함수
    public static int dp2px(float dp) {
        // Uses the system display density and rounds half up by adding 0.5 before truncation: 16
        // dp at density 2.75 is 44.0 + 0.5, truncated to 44 px.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int sp2px(float spValue) {
        // Same rounding with the scaled density, which includes the user's font scale.
        final float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static int px2dp(float pixel) {
        // Inverse of dp2px, e.g. 44 px at density 2.75 is 16 + 0.5, truncated to 16 dp.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pixel / scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns only the full physical height, including system bar areas, from the real metrics.
     */
    public static int getRealScreenSize(Activity a) {
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect rect = new Rect();
        // The top of the window's visible frame is taken as the status bar height.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    public static int getActionBarHeight(Context c) {
        // Resolves the theme's action bar size; 0 when the attribute is not set, and the array is
        // recycled after the read.
        TypedArray tv = c.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) tv.getDimension(0, 0);
        tv.recycle();
        return actionBarHeight;
    }

    public static int getNavigationBarHeight(Context c) {
        int result = 0;
        // Looks up the platform's navigation bar dimension by name; when no id is found (0) the
        // result stays 0.
        int id = c.getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        if (id > 0) {
            result = c.getResources().getDimensionPixelSize(id);
        }
        return result;
    }

    /**
     * Scales card size in dp by the list font scale only when it is under 1, e.g. 100 by 60 at 0.8
     * becomes 80 by 48 dp before conversion to pixels; at 1 or above the layout params are left as
     * they are.
     */
    public static void setListCardViewSize(CardView cardView, int width, int height) {
        float listFontScale = Utils.getFontScale();
        if (listFontScale < 1) {
            cardView.getLayoutParams().width = Utils.dp2px((width * listFontScale));
            cardView.getLayoutParams().height = Utils.dp2px((height * listFontScale));
            cardView.requestLayout();
        }
    }

    public static void setTabTypeface(TabLayout.Tab tab, Typeface typeface) {
        // Walks the tab's own view children and sets the face on each TextView, leaving icons and
        // other views alone.
        for (int i = 0; i < tab.view.getChildCount(); i++) {
            View child = tab.view.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    /**
     * Reapplies the app typeface on both select and unselect, so every tab keeps it as selection
     * changes; reselect needs nothing.
     */
    public static void tabSelectedListener(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabTypeface(tab, Utils.appTypeface);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabTypeface(tab, Utils.appTypeface);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Zero-pads to two digits, e.g. 7 gives 07 and 12 stays 12.
     */
    public static String doubleString(int i) {
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    public static String doubleString(String i) {
        // Pads only when the parsed value is below 10, so input should be unpadded: 7 gives 07,
        // while 07 parses as 7 and becomes 007. A non-numeric string throws NumberFormatException.
        return Integer.parseInt(i) < 10 ? "0" + i : i;
    }

    public static void setReplaceText(TextView view, String str) {
        // For Korean only, each space becomes a no-break space, so the text view cannot break
        // lines at those spaces; other languages pass through unchanged.
        view.setText(Utils.language.equals("ko") ? str.replace(" ", "\u00A0") : str);
    }

    /**
     * Takes the extension from the URL text and maps it through the platform MIME table; the
     * result is null when no type is known.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * True only when at least one activity resolves the intent and every listed feature is
     * present; once featuresAvailable turns false, the && keeps it false for the rest of the loop.
     * A null features array checks resolution alone.
     */
    public static boolean isAvailable(Context context, Intent intent, final String[] features) {
        final List<ResolveInfo> compatible = getCompatiblePackages(context, intent);
        boolean featuresAvailable = !compatible.isEmpty();

        if (features != null) {
            for (String feature : features) {
                if (featuresAvailable && context.getPackageManager().hasSystemFeature(feature)) {
                    featuresAvailable = true;
                } else {
                    featuresAvailable = false;
                }
            }
        }
        return featuresAvailable;
    }

    private static List<ResolveInfo> getCompatiblePackages(Context context, Intent intent) {
        // Default-category matches only, the same filter startActivity applies to implicit
        // intents.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Arms both lock flags: callActivity makes the caller's next onResumeLockState skip the lock
     * once, and lockState2 true lets a later resume show it again. The new screen enters with
     * animResId while the old one holds.
     */
    public static void callActivityForResult(Activity activity, Intent intent, int RESULT, int animResId) {
        lockState2 = true;
        activity.startActivityForResult(intent, RESULT);
        activity.overridePendingTransition(animResId, R.anim.hold);
        callActivity = true;
    }

    /**
     * Called on resume. If callActivity is set it is only cleared, so returning from a screen the
     * app launched does not ask for the password. Otherwise, with the lock on and LOGIN_CHECK_ONE
     * off, an armed lockState2 opens the login screen in mode 5 with the stored password, but only
     * if it has exactly PASSWORD_LENGTH characters; an unarmed lockState2 is armed and nothing is
     * shown this time.
     */
    public static void onResumeLockState(Activity activity) {
        if (!callActivity) {
            boolean isLocked = pref.getBoolean("LOGIN_CHECKBOX", false);
            boolean passwordOnce = pref.getBoolean("LOGIN_CHECK_ONE", false);
            String resultPw = pref.getString("RESULT_PASSWORD", "");

            if (isLocked && !passwordOnce) {
                if (lockState2) {
                    if (resultPw.length() == PASSWORD_LENGTH) {

                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("password", resultPw);
                        intent.putExtra("btn_mode", 5);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_up_pager, R.anim.hold);
                    }
                } else {
                    lockState2 = true;
                }
            }
        } else {
            callActivity = false;
        }
    }

    /**
     * A call within 300 ms of the last accepted one returns false without moving the stamp, e.g.
     * taps at 1000, 1200 and 1400 ms pass, fail, pass, since 1400 minus 1000 is 400.
     */
    public static boolean clickInterval() {
        if ((SystemClock.elapsedRealtime() - lastClickTime) < CLICK_INTERVAL)
            return false;
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public static SpringyAnimator ButtonSpringyAnimator() {
        // Returns the cached animator when present, otherwise builds a new scale spring without
        // storing it; playAnimateButton is what caches it.
        return springHelper == null ? new SpringyAnimator(SpringAnimationType.SCALEXY, 100.00, 10.00, 0.80f, 1.0f) : springHelper;
    }

    public static void playAnimateButton(View view) {
        springHelper = ButtonSpringyAnimator();
        springHelper.startSpring(view);
    }

    public static void playLayoutAnimation(Context c, ViewGroup viewGroup, int mode) {
        // Mode 0 picks the fall-down layout animation and any other value the from-bottom one; it
        // is only assigned here and plays when the group next lays out its children.
        int resource = mode == 0 ? R.anim.anim_layout_fall_down : R.anim.anim_layout_from_bottom;
        viewGroup.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(c, resource));
    }

    public static void playLayoutAnimation(Context context, ViewGroup viewGroup) {
        viewGroup.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.anim_layout_fall_down));
    }

    /**
     * Interpolates the status bar color in ARGB space over 200 ms, writing each frame's value to
     * the window.
     */
    public static void transitionAnimation(Activity activity, int colorFrom, int colorTo) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(200); // milliseconds
        colorAnimation.addUpdateListener(animator -> activity.getWindow().setStatusBarColor((int) animator.getAnimatedValue()));
        colorAnimation.start();
    }

    public static void fadeInAnimation(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        // Alpha is forced to 0 first so the fade starts from invisible; the null listener drops a
        // GONE-on-end listener that an earlier fadeOutAnimation may have left on the same view's
        // animator, which would otherwise hide the view again when this fade ends.
        view.setAlpha(0f);

        view.animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(null);
    }

    public static void fadeOutAnimation(View view, long duration) {
        // Starts from full opacity and sets GONE only when the fade finishes, so the view keeps
        // its layout space until then.
        view.setAlpha(1f);

        view.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Runs both fades at once with the same duration.
     */
    public static void crossFadeAnimation(View fadeInView, View fadeOutView, long duration) {
        fadeInAnimation(fadeInView, duration);
        fadeOutAnimation(fadeOutView, duration);
    }

    //pref Utils
    public static void savePrefs(String key, String value) {
        // Each overload writes one key through the shared editor and commits synchronously, so the
        // value is stored when the call returns; initPreferences must have run, or edit is null.
        edit.putString(key, value);
        edit.commit();
    }

    public static void savePrefs(String key, int value) {
        edit.putInt(key, value);
        edit.commit();
    }

    public static void savePrefs(String key, float value) {
        edit.putFloat(key, value);
        edit.commit();
    }

    public static void savePrefs(String key, long value) {
        edit.putLong(key, value);
        edit.commit();
    }

    public static void savePrefs(String key, boolean value) {
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void openGallery(Activity activity, int maxSelection) {
        // Defaults the request code to REQUEST_PICK_IMAGE (3002).
        openGallery(activity, maxSelection, REQUEST_PICK_IMAGE);
    }

    public static void openGallery(Activity activity, int maxSelection, int requestCode) {
        // Opens the picker with the caller's request code and selection cap.
        Louvre.init(activity)
                .setRequestCode(requestCode)
                .setMaxSelection(maxSelection)
                .open();
    }

    public static int getDayColor(Context context, String stringDay) {
        return getDayColor(context, stringDay, false);
    }

    public static int getDayColor(Context context, String stringDay, boolean useTitleColor) {
        // Locale.US keeps parsing independent of the system language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        Calendar calendar;

        // Weekday default is colorPrimary when useTitleColor is set, else deco_title.
        int color = useTitleColor ? R.color.colorPrimary : R.color.deco_title;
        try {
            calendar = Calendar.getInstance();
            if (!TextUtils.isEmpty(stringDay))
                calendar.setTime(sdf.parse(stringDay));

            // Sunday maps to red and Saturday to blue. An empty day leaves the calendar on today,
            // so today's weekday decides; an unparsable day throws before this switch and keeps
            // the default color.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY -> color = R.color.deco_date_red;
                case Calendar.SATURDAY -> color = R.color.deco_date_blue;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // With the holiday option off, only the weekday color applies.
        if (!Utils.pref.getBoolean("cal_holiday", false))
            return ContextCompat.getColor(context, color);

        // A non-red day turns red when the exact string appears in either holiday date list; a day
        // already red skips both lookups.
        if (color != R.color.deco_date_red && !Utils.koholidaysDate.isEmpty()) {
            if (Utils.koholidaysDate.contains(stringDay))
                color = R.color.deco_date_red;
        }

        if (color != R.color.deco_date_red && !Utils.holidaysDate.isEmpty()) {
            if (Utils.holidaysDate.contains(stringDay))
                color = R.color.deco_date_red;
        }

        return ContextCompat.getColor(context, color);
    }


    /**
     * Cancels only for memos that carry a reminder, using the memo id as the alarm key.
     */
    public static void cancelReminder(Context context, Memo memo) {
        if(!TextUtils.isEmpty(memo.getReminder())) {
            new AlarmReceiver().cancelAlarm(context, memo.getId());
        }
    }

    public static void restoreReminder(Context context, Memo memo) {
        // Reschedules from the stored reminder string; with nothing stored, no alarm is set.
        if(TextUtils.isEmpty(memo.getReminder())) return;
        Calendar calendar = Utils.calendarFromFormat(memo.getReminder());
        new AlarmReceiver().setAlarm(context, calendar, memo.getId());
    }

    /**
     * Parses yyyy-MM-dd HH:mm; on a parse failure the stack trace is printed and the calendar
     * stays at the current time, so callers get now instead of an error.
     */
    public static Calendar calendarFromFormat(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);
            calendar.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public static boolean isRunningDownload(String fileId) {
        // isSyncGoogleDrive returns true, so the result reduces to whether fileId is in
        // downloadList.
        if(isSyncGoogleDrive()) {
            return downloadList.contains(fileId);
        } else
          return false;
    }

    /**
     * Null is invalid and a finishing or destroyed Activity is invalid; any other Context, such as
     * an application context, counts as valid.
     */
    public static boolean isValidActivity(Context context) {
        if (context == null)
            return false;
        if (context instanceof Activity) {
            if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing())
                return false;
        }
        return true;
    }

    public static void setImageGlide(RequestManager requestManager, ImageView imageView, Object loadObj, int errorRes, int width, int height) {
        // Decodes at the given size with center crop, a transparent placeholder, errorRes on
        // failure and a fade-in; memory and disk caching are both off, so each call decodes from
        // the source again.
        requestManager.load(loadObj).apply(new RequestOptions()
                .override(width, height)
                .centerCrop()
                .placeholder(R.drawable.rectangle_trans)
                .error(errorRes))
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    public static void setImageGlide(RequestManager requestManager, ImageView imageView, Object loadObj, int errorRes) {
        // Same as the sized variant, but the target view decides the size.
        requestManager.load(loadObj)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.rectangle_trans)
                        .error(errorRes))
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    public static void listYouTubeGlide(RequestManager requestManager, ImageView imageView, String videoId, int errorRes) {
        // Loads the largest thumbnail as a bitmap into a custom target rather than straight into
        // the view, so the result can also be written to disk.
        requestManager
                .asBitmap()
                .load(YoutubeUtils.getYoutubeMaxThumbnail(videoId))
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.rectangle_trans)
                        .error(errorRes))
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Shows the bitmap, then saves it as videoId.jpg at quality 100 only if
                        // that file is not there yet, so the first successful load writes it once.
                        final String path = PathUtils.DIRECTORY_YOUTUBE + videoId + ".jpg";
                        imageView.setImageBitmap(resource);
                        if (!PathUtils.fileExists(path))
                            BitmapUtils.saveBitmap(resource, path, 100);
                    }

                    // Nothing is released here; the view keeps the bitmap it was given.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    public static void emptyImageView(ImageView view, int res) {
        view.setImageResource(res);
    }

    public static void emptyGreyView(ImageView view) {
        view.setImageResource(R.drawable.rectangle_grey);
    }

    /**
     * Constant true, so every caller's sync branch is taken.
     */
    public static boolean isSyncGoogleDrive() {
            return true;
    }

    /**
     * Parses the memo's stored markup to find attached media and delete their files; a memo with
     * null or whitespace-only content returns at once.
     */
    public static void deleteMemoFiles(Memo memo) {
        String html = memo.getHtml();
        if(Utils.isEmpty(html)) return;

        ArrayList<String> imagePath = new ArrayList<>();
        ArrayList<String> audioPath = new ArrayList<>();
        ArrayList<String> videoPath = new ArrayList<>();
        ArrayList<String> filePath = new ArrayList<>();

        // Splits on the segment separator; each attachment segment starts with a five-character
        // tag, three letters inside a two-character wrapper, which substring(5) strips to leave
        // the file name.
        final String [] s = html.split("\u3014\u2235\u3015");
        for(String f : s) {
            // img and dwg segments both hold image file names; segments with no known tag are
            // ignored.
            if(f.startsWith("\u3014img\u3015") || f.startsWith("\u3014dwg\u3015"))
                imagePath.add(f.substring(5));
            else if(f.startsWith("\u3014map\u3015")) {
                // A map segment holds fields joined by the separator and must have at least two,
                // since index 1 is taken as its image file.
                final String [] path = f.substring(5).split("\u2015");
                imagePath.add(path[1]);
            }
            else if(f.startsWith("\u3014rec\u3015"))
                audioPath.add(f.substring(5));
            else if(f.startsWith("\u3014vid\u3015"))
                videoPath.add(f.substring(5));
            else if(f.startsWith("\u3014fil\u3015"))
                filePath.add(f.substring(5));
        }

        // Each list's names are joined onto their own directory; the isEmpty guards only skip
        // empty loops.
        if(!imagePath.isEmpty()) {
            for (String str : imagePath) {
                PathUtils.DeleteFile(PathUtils.DIRECTORY_IMAGE + str);
            }
        }

        if(!audioPath.isEmpty()){
            for (String str : audioPath) {
                PathUtils.DeleteFile(PathUtils.DIRECTORY_AUDIO + str);
            }
        }

        if(!videoPath.isEmpty()){
            for (String str : videoPath) {
                PathUtils.DeleteFile(PathUtils.DIRECTORY_VIDEO + str);
                // Each video also has a thumbnail in the image folder under the same name with
                // .mp4 replaced by .jpg, deleted alongside it.
                PathUtils.DeleteFile(PathUtils.DIRECTORY_IMAGE + str.replace(".mp4", ".jpg"));
            }
        }

        if(!filePath.isEmpty()){
            for (String str : filePath) {
                PathUtils.DeleteFile(PathUtils.DIRECTORY_FILE + str);
            }
        }
    }

    public static void sendEmail(Activity activity) {
        String emailSubject = activity.getString(R.string.info_04);
        String emailText = null;
        try {
            // Collects locale, OS release, app version code, device brand and model, and screen
            // height by width into the mail body; if the package lookup fails, the body text stays
            // null.
            emailText = "Locale : " + activity.getResources().getConfiguration().locale.toString()
                    + "\n OS / App : android " + Build.VERSION.RELEASE + " / " + activity.getApplication().getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0).versionCode
                    + "\n Device : " + Build.BRAND + " / " + Build.MODEL
                    + "\n Screen : " + activity.getResources().getDisplayMetrics().heightPixels + " x " + activity.getResources().getDisplayMetrics().widthPixels + "\n\n\n";
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The rfc822 type narrows the chooser to mail apps.
        Intent emailIntent = new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"})
                .putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                .putExtra(Intent.EXTRA_TEXT, emailText);
        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.settings_033)));
        // Set so the next onResumeLockState skips the password screen once.
        callActivity = true;
    }

    public static void goAppsPage(Activity activity) {
        final String appPackageName = activity.getPackageName();
        try {
            // Tries the store app's market scheme first; with no handler it throws
            // ActivityNotFoundException and the web page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        // Disarms lockState2, so the next eligible onResumeLockState only re-arms it without
        // showing the password screen.
        lockState2 = false;
    }

    public static int getPrimaryColor() {
        // Returns the resource id, not a resolved color int; pass it through
        // ContextCompat.getColor before using it as a color.
        return R.color.colorPrimary;
    }
}
