/*
 * Reads a note's stored body, a string cut by one separator token into entries that each begin
 * with a five-character marker naming their kind (img, dwg, vid, you, rec, map, fil, txt, che),
 * and turns it into file names, paths, counts, styled text and list thumbnails. Most extractors
 * split the body the same way and act only on entries whose marker matches, so an empty body
 * yields an empty list or string. The span builders feed text entries through the shared static
 * parser context set in fromHtml, and draw checklist markers as image spans via insertImage.
 * setListImageView picks one attachment kind by a fixed priority and loads its first item, through
 * Glide or a Drive download.
 */
package com.zenreno.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenreno.lib.are.parser.Html;
import com.zenreno.lib.bitmap.BitmapUtils;
import com.zenreno.lib.textspan.CenteredImageSpan;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sync.GoogleDriveUtils;
import com.zenreno.tagndiary.R;
import com.zenreno.youtube.YoutubeUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static; the class holds no state of its own, only the static context it sets on
 * the parser in fromHtml.
 */
public class HtmlUtils {
    /**
     * Produces a plain preview of HTML content with the first h1 heading shown larger and in
     * black, or null when nothing is left after stripping. Worked case: "<h1>Trip
     * <b>day</b></h1><p>x</p>" gives the title "Trip day", the text "Trip day <p>x</p>", then
     * "Trip day x" once tags are removed, and the first 8 characters get the 1.25 size and colour
     * spans.
     */
    @Nullable
    public static SpannableString htmlAsSpannableString(Context con, String html) {
        // remove image tags
        Pattern pattern = Pattern.compile("<img .*?>", Pattern.CASE_INSENSITIVE);
        // Image tags go first, so an h1 that holds only an image cannot become the title; the
        // pattern is case-insensitive and lazy, ending each match at the first ">".
        Matcher matcher = pattern.matcher(html);
        String text = matcher.replaceAll("");
        // replace line breaks with spaces
        text = text.replaceAll("<(/)?[bB][rR](\\s)*(/)?>", " ");
        // get title
        String title = "";
        String titled = "";
        // The heading pattern is case-sensitive and has no DOTALL flag, so a heading split over
        // lines, or written as upper-case H1, is not taken as a title.
        pattern = Pattern.compile("<h1>(.+?)</h1>");
        matcher = pattern.matcher(text);
        // The match is searched in the image-stripped text, but the start test uses the original
        // html, so a heading counts only when the raw content begins exactly with "<h1>".
        if (matcher.find() && html.startsWith("<h1>")) {
            // The title text has its inner tags and "&nbsp;" removed. That keeps its length in
            // step with the plain text the spans below are laid over.
            title = matcher.group().replaceAll("<[^>]*>", "").replaceAll("&nbsp;", "").trim();
            // The whole heading match, tags included, is swapped for its plain title plus a space,
            // so the title ends up at offset 0 of the text that is parsed next.
            titled = text.replace(matcher.group(), title + " ");
        }
        // get contents
        Spanned spannable = Html.fromHtml((!Utils.isEmpty(titled) ? titled : text).replaceAll("<[^>]*>", ""));
        if (!Utils.isEmpty(spannable)) {
            SpannableString spannableString = new SpannableString(spannable);
            // Spans go on only when the parsed text still begins with the title, which keeps the
            // span range [0, title.length()) inside the string and over the title.
            if (!title.isEmpty() && spannableString.toString().startsWith(title)) {
                spannableString.setSpan(new RelativeSizeSpan(1.25f), 0, title.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(con, R.color.black)), 0, title.length(), 0);
            }
            return spannableString;
        } else {
            return null;
        }
    }

    /*==============================================================================================
    ================================================================================= photo html
    =============================================================================================*/
    public static String getPhotoJSonFromHtml(String html) {
        // Joins the payload of every img entry (the entry minus its five-character marker) into
        // one string, with a separator marker placed between items but not before the first. For
        // entries img "a.jpg", txt, img "b.jpg" the result is "a.jpg", the separator, then
        // "b.jpg"; with no img entries it is "".
        StringBuilder photo = new StringBuilder();
        if (!Utils.isEmpty(html)) {
            // Each entry keeps its kind marker at the front; every method here relies on that, and
            // on the marker being exactly five characters long, for substring(5).
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014img\u3015")) {
                    if (photo.length() > 0) photo.append("\u3014%\u3015");
                    photo.append(spanned.substring(5));
                }
            }
        }
        return photo.toString();
    }

    /**
     * Collects the stored image file names for every visual kind in body order: photos and
     * drawings as is, videos as their ".jpg" thumbnail name, and maps as the second field of their
     * payload.
     */
    public static ArrayList<String> getImageNameFromHtml(String html) {
        ArrayList<String> images = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // photos and drawings, video thumbnails, map snapshots
                if (spanned.startsWith("\u3014img\u3015") || spanned.startsWith("\u3014dwg\u3015")) {
                    images.add(spanned.substring(5));
                } else if (spanned.startsWith("\u3014vid\u3015")) {
                    // Every ".mp4" in the name is replaced, so "clip.mp4" becomes "clip.jpg", the
                    // same thumbnail name setListImageView looks for in the image directory.
                    images.add(spanned.substring(5).replace(".mp4", ".jpg"));
                } else if (spanned.startsWith("\u3014map\u3015")) {
                    // A map payload is split on its own field separator and index 1 is taken; a
                    // payload without that separator throws ArrayIndexOutOfBoundsException here.
                    images.add(spanned.substring(5).split("\u2015")[1]);
                }
            }
        }
        return images;
    }

    /**
     * Prefixes each photo name with the image directory, giving full paths in body order.
     */
    public static ArrayList<String> getPhotoPathFromHtml(String html) {
        ArrayList<String> images = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014img\u3015")) {
                    images.add(PathUtils.DIRECTORY_IMAGE + spanned.substring(5));
                }
            }
        }
        return images;
    }

    /**
     * Photo names without a directory; setListImageView uses the first of them and the list size.
     */
    public static ArrayList<String> getPhotoNameFromHtml(String html) {
        ArrayList<String> images = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014img\u3015")) {
                    images.add(spanned.substring(5));
                }
            }
        }
        return images;
    }

    /**
     * Despite the name, each item is the whole img entry with its marker still in front, not a
     * MIME type or a path.
     */
    public static ArrayList<String> getPhotoMimeTypeFromHtml(String html) {
        ArrayList<String> mimeTypes = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014img\u3015")) {
                    mimeTypes.add(spanned);
                }
            }
        }
        return mimeTypes;
    }

    /**
     * Only the first img entry is returned; "" means the body has no photo.
     */
    public static String getPrimaryPhotoFromHtml(String html) {
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014img\u3015")) {
                    return spanned.substring(5);
                }
            }
        }
        return "";
    }

    /*==============================================================================================
    ================================================================================= video html
    =============================================================================================*/
    public static ArrayList<String> getVideoPathFromHtml(String html) {
        // Video names are joined to the video directory; their thumbnails live elsewhere, in the
        // image directory, as getImageNameFromHtml and setListImageView show.
        ArrayList<String> movies = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014vid\u3015")) {
                    movies.add(PathUtils.DIRECTORY_VIDEO + spanned.substring(5));
                }
            }
        }
        return movies;
    }

    /**
     * Bare video file names in body order, marker removed.
     */
    public static ArrayList<String> getVideoNameFromHtml(String html) {
        ArrayList<String> movies = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014vid\u3015")) {
                    movies.add(spanned.substring(5));
                }
            }
        }
        return movies;
    }

    /**
     * Returns each whole vid entry, marker included.
     */
    public static ArrayList<String> getVideoMimeTypeFromHtml(String html) {
        ArrayList<String> mimeTypes = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014vid\u3015")) {
                    mimeTypes.add(spanned);
                }
            }
        }
        return mimeTypes;
    }

    /**
     * Returns each whole you entry, marker included; the YouTube payload is left as stored.
     */
    public static ArrayList<String> getYoutubeMimeTypeFromHtml(String html) {
        ArrayList<String> mimeTypes = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014you\u3015")) {
                    mimeTypes.add(spanned);
                }
            }
        }
        return mimeTypes;
    }

    /**
     * Maps each you payload through YoutubeUtils.getYoutubeThumbnail, so the list is as long as
     * the number of you entries, in body order.
     */
    public static ArrayList<String> getYoutubeThumbnailFromHtml(String html) {
        ArrayList<String> thumbnail = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014you\u3015")) {
                    thumbnail.add(YoutubeUtils.getYoutubeThumbnail(spanned.substring(5)));
                }
            }
        }
        return thumbnail;
    }

    /*==============================================================================================
    ================================================================================= audio html
    =============================================================================================*/
    public static ArrayList<String> getAudioPathFromHtml(String html) {
        // Recording names joined to the audio directory.
        ArrayList<String> audios = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014rec\u3015")) {
                    audios.add(PathUtils.DIRECTORY_AUDIO + spanned.substring(5));
                }
            }
        }
        return audios;
    }

    /**
     * Recording names without a directory.
     */
    public static ArrayList<String> getAudioNameFromHtml(String html) {
        ArrayList<String> audios = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014rec\u3015")) {
                    audios.add(spanned.substring(5));
                }
            }
        }
        return audios;
    }

    /**
     * Counts rec entries without building a list; the count equals the size of either audio list.
     */
    public static int countAudioPathFromHtml(String html) {
        int count = 0;
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014rec\u3015")) {
                    count++;
                }
            }
        }
        return count;
    }

    /*==============================================================================================
    ================================================================================= map & drawing
    =============================================================================================*/
    public static ArrayList<String> getMapPathFromHtml(String html) {
        // Full paths of map snapshot images, taken from the second field of each map payload and
        // placed in the image directory.
        ArrayList<String> maps = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014map\u3015")) {
                    // Index 1 is the image name; a payload with only one field makes the next line
                    // throw.
                    String[] mapToken = spanned.substring(5).split("\u2015");
                    maps.add(PathUtils.DIRECTORY_IMAGE + mapToken[1]);
                }
            }
        }
        return maps;
    }

    /**
     * Map image names alone; setListImageView treats the literal text "null" in this list as a map
     * with no snapshot.
     */
    public static ArrayList<String> getMapNameFromHtml(String html) {
        ArrayList<String> maps = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014map\u3015")) {
                    String[] mapToken = spanned.substring(5).split("\u2015");
                    maps.add(mapToken[1]);
                }
            }
        }
        return maps;
    }

    /**
     * Drawings are stored in the image directory, alongside photos.
     */
    public static ArrayList<String> getDrawingPathFromHtml(String html) {
        ArrayList<String> drawing = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014dwg\u3015")) {
                    drawing.add(PathUtils.DIRECTORY_IMAGE + spanned.substring(5));
                }
            }
        }
        return drawing;
    }

    /**
     * Returns each whole dwg entry, marker included.
     */
    public static ArrayList<String> getDrawingMimeTypeFromHtml(String html) {
        ArrayList<String> mimeTypes = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014dwg\u3015")) {
                    mimeTypes.add(spanned);
                }
            }
        }
        return mimeTypes;
    }

    /**
     * Drawing names without a directory; setListImageView uses these when the body has no photo.
     */
    public static ArrayList<String> getDrawingNameFromHtml(String html) {
        ArrayList<String> drawings = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014dwg\u3015")) {
                    drawings.add(spanned.substring(5));
                }
            }
        }
        return drawings;
    }

    /*==============================================================================================
    ==================================================================================== file html
    =============================================================================================*/
    public static ArrayList<String> getFilePathFromHtml(String html) {
        // Attached file names joined to the file directory.
        ArrayList<String> files = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014fil\u3015")) {
                    files.add(PathUtils.DIRECTORY_FILE + spanned.substring(5));
                }
            }
        }
        return files;
    }

    /**
     * Attached file names without a directory.
     */
    public static ArrayList<String> getFileNameFromHtml(String html) {
        ArrayList<String> files = new ArrayList<>();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014fil\u3015")) {
                    files.add(spanned.substring(5));
                }
            }
        }
        return files;
    }

    /*==============================================================================================
    =============================================================================== html spanned
    =============================================================================================*/
    public static SpannableStringBuilder getSpanFromHtml(Context context, String html) {
        // Defaults to keeping the parsed spans of text entries.
        return getSpanFromHtml(context, html, true);
    }

    /**
     * Builds the display text of a note from its txt and che entries only, one entry per line;
     * when spanUse is false, text entries lose their markup but checklist styling is kept. If
     * nothing is added, the result is the attachment summary from emptyNoteFromHtml.
     */
    public static SpannableStringBuilder getSpanFromHtml(Context context, String html, boolean spanUse) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            // count holds how many entries have been added, so a newline goes in only between
            // entries and never before the first.
            int count = 0;
            for (String spanned : token) {
                // browsing contents
                if (spanned.startsWith("\u3014txt\u3015")) {
                    // Parsing goes through fromHtml so the shared parser context is set before
                    // each entry is read.
                    CharSequence charSequence = fromHtml(context, spanned.substring(5));
                    // Text entries that are blank once trimmed are dropped and do not raise count,
                    // so they leave no empty line.
                    if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                        // A newline separates an entry from the one before it.
                        if (count > 0) builder.append("\n");
                        builder.append(spanUse ? charSequence : charSequence.toString());
                        count++;
                    }
                }
                // checklists
                if (spanned.startsWith("\u3014che\u3015")) {
                    // Checklist entries are appended even when empty, so an empty checklist can
                    // still stop the summary fallback at the end.
                    if (count > 0) builder.append("\n");
                    // Items are split onto separate lines, and the space after each checked or
                    // unchecked marker is widened to four, so each marker is three characters
                    // followed by four spaces; a checked line "milk" becomes the marker, four
                    // spaces, then "milk", 11 characters.
                    String text = spanned.substring(5)
                            .replaceAll("\u3014\uff05\u3015", "\n")
                            .replaceAll("\u3014v\u3015 ", "\u3014v\u3015    ")
                            .replaceAll("\u3014 \u3015 ", "\u3014 \u3015    ");
                    // Spans are laid on this copy, whose offsets match text exactly, since text is
                    // its content.
                    SpannableString spannableString = new SpannableString(text);
                    // Every line is looked at, but only lines starting with the checked marker
                    // plus a space get styled.
                    String[] split = text.split("\n");
                    for (String string : split) {
                        if (string.startsWith("\u3014v\u3015 ")) {
                            // indexOf gives the line's start offset inside text, which the spans
                            // need since they apply to the whole entry.
                            int getMatcherText = text.indexOf(string);
                            // Offset 6 skips the three marker characters and three of the four
                            // spaces. In the 11-character example the strike and fade run from 6
                            // to 11, over one space and "milk".
                            spannableString.setSpan(new StrikethroughSpan(), getMatcherText + 6, getMatcherText + string.length(), 0);
                            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_01_t40)),
                                    getMatcherText + 6, getMatcherText + string.length(), 0);
                        }
                    }
                    // The checked markers are replaced by a grey dot first, then the unchecked
                    // ones by a dot in the primary colour; each image span covers the marker and
                    // its first space, four characters.
                    builder.append(insertImage(context, insertImage(context, spannableString, "\u3014v\u3015 ", R.drawable.oval_dot_grey), "\u3014 \u3015 ", R.drawable.oval_dot_primary));
                    count++;
                }
            }
        }
        // The fallback is appended only when neither a text nor a checklist entry added any
        // character.
        return builder.length() > 0 ? builder : builder.append(emptyNoteFromHtml(context, html));
    }

    /**
     * Same checklist rendering as getSpanFromHtml, but text entries are ignored, unchecked items
     * get a pink dot, and an empty builder is returned when the body has no checklist.
     */
    public static SpannableStringBuilder getChecklistFromHtml(Context context, String html) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            int count = 0;
            for (String spanned : token) {
                // checklists
                if (spanned.startsWith("\u3014che\u3015")) {
                    if (count > 0) builder.append("\n");
                    String text = spanned.substring(5)
                            .replaceAll("\u3014\uff05\u3015", "\n")
                            .replaceAll("\u3014v\u3015 ", "\u3014v\u3015    ")
                            .replaceAll("\u3014 \u3015 ", "\u3014 \u3015    ");
                    SpannableString spannableString = new SpannableString(text);
                    String[] split = text.split("\n");
                    for (String string : split) {
                        if (string.startsWith("\u3014v\u3015 ")) {
                            int getMatcherText = text.indexOf(string);
                            spannableString.setSpan(new StrikethroughSpan(), getMatcherText + 6, getMatcherText + string.length(), 0);
                            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_01_t40)),
                                    getMatcherText + 6, getMatcherText + string.length(), 0);
                        }
                    }
                    // The grey dot goes on checked markers and the pink dot on unchecked ones.
                    builder.append(insertImage(context, insertImage(context, spannableString, "\u3014v\u3015 ", R.drawable.oval_dot_grey), "\u3014 \u3015 ", R.drawable.oval_dot_pink));
                    count++;
                }
            }
        }
        return builder;
    }

    /**
     * Lists only the unchecked items from all checklists, one per line with a pink dot; checked
     * items and everything else are left out.
     */
    public static SpannableStringBuilder getUnChecklistFromHtml(Context context, String html) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!Utils.isEmpty(html)) {
            String[] token = html.split("\u3014\u2235\u3015");
            int count = 0;
            for (String spanned : token) {
                // checklists
                if (spanned.startsWith("\u3014che\u3015")) {
                    // Only unchecked items are kept, one per line across all checklists.
                    String[] checkToken = spanned.substring(5).split("\u3014\uff05\u3015");
                    for (String uncheck : checkToken) {
                        // Only items starting with the unchecked marker and a space are kept; the
                        // item separator was already used to split, so each item is one line.
                        if (uncheck.startsWith("\u3014 \u3015 ")) {
                            if (count > 0) builder.append("\n");
                            // The widening here matches the checklist renderers, so unchecked
                            // items line up the same way.
                            String text = uncheck.replaceAll("\u3014 \u3015 ", "\u3014 \u3015    ");
                            builder.append(insertImage(context, new SpannableString(text), "\u3014 \u3015 ", R.drawable.oval_dot_pink));
                            count++;
                        }
                    }
                }
            }
        }
        return builder;
    }

    /**
     * Finds every match of pattern in the spannable and lays an image span of resource over that
     * range, so the matched characters show as the image. The string is changed in place and also
     * returned, which lets calls nest as the checklist renderers do.
     */
    public static SpannableString insertImage(Context context, SpannableString spannableString, String pattern, int resource) {
        // pattern is read as a regular expression, not as literal text.
        Pattern compile = Pattern.compile(pattern);
        Matcher matcher = compile.matcher(spannableString);
        while (matcher.find()) {
            // Each match gets its own span object, so repeated markers each show an image.
            spannableString.setSpan(new CenteredImageSpan(context, resource), matcher.start(), matcher.end(), 0);
        }
        return spannableString;
    }

    /*==============================================================================================
    ====================================================================================== fragment
    =============================================================================================*/
    public static String getStringFromNote(Context context, Memo note) {
        // A note with plain text returns that text; one without falls back to the attachment
        // summary from its stored body.
        if (!TextUtils.isEmpty(note.getNote())) {
            // When the app language is "ko", ordinary spaces become no-break spaces, so the text
            // view does not break lines at them.
            return Utils.language.equals("ko") ? note.getNote().replace(" ", "\u00a0") : note.getNote();
        } else {
            return emptyNoteFromHtml(context, note.getHtml());
        }
    }

    /**
     * Builds a list row: the day taken from the edit stamp in large serif type and the day's
     * colour, then a space and the note body as spans. The day is the third hyphen-separated field
     * of the first whitespace-separated word of getEdited; for a first word "A-B-14" it is "14".
     */
    public static SpannableStringBuilder noteSpannableText(Context context, Memo note) {
        // An edit stamp whose first word has fewer than three hyphen-separated fields makes the
        // next line throw ArrayIndexOutOfBoundsException.
        String[] token = note.getEdited().split("\\s+");
        String substring = token[0].split("-")[2];
        // The space is added before the spans are set, so size, colour and font cover it too; text
        // appended later falls outside these spans.
        SpannableStringBuilder builder = new SpannableStringBuilder(substring).append(" ");
        builder.setSpan(new ForegroundColorSpan(Utils.getDayColor(context, token[0])), 0, builder.length(), 0);
        builder.setSpan(new RelativeSizeSpan(1.6f), 0, builder.length(), 0);
        builder.setSpan(new TypefaceSpan("serif"), 0, builder.length(), 0);

        // The test is on the plain note text, but the body shown comes from getSpanFromHtml, so
        // the stored body supplies the spans.
        if (!TextUtils.isEmpty(note.getNote())) {
            builder.append(getSpanFromHtml(context, note.getHtml()));
        } else {
            builder.append(emptyNoteFromHtml(context, note.getHtml()));
        }
        return builder;
    }

    /**
     * Same day prefix as noteSpannableText, followed by the plain note text instead of the
     * span-built body.
     */
    public static SpannableStringBuilder getSpanFromNote(Context context, Memo note) {
        String[] token = note.getEdited().split("\\s+");
        String substring = token[0].split("-")[2];
        SpannableStringBuilder builder = new SpannableStringBuilder(substring).append(" ");
        builder.setSpan(new ForegroundColorSpan(Utils.getDayColor(context, token[0])), 0, builder.length(), 0);
        builder.setSpan(new RelativeSizeSpan(1.6f), 0, builder.length(), 0);
        builder.setSpan(new TypefaceSpan("serif"), 0, builder.length(), 0);

        // The same "ko" no-break space replacement as getStringFromNote is applied here.
        if (!TextUtils.isEmpty(note.getNote())) {
            builder.append(Utils.language.equals("ko") ? note.getNote().replace(" ", "\u00a0") : note.getNote());
        } else {
            builder.append(emptyNoteFromHtml(context, note.getHtml()));
        }
        return builder;
    }

    /**
     * Body text as in noteSpannableText, without the day prefix.
     */
    public static SpannableStringBuilder noteSpannableText2(Context context, Memo note) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(note.getNote())) {
            builder.append(getSpanFromHtml(context, note.getHtml()));
        } else {
            builder.append(emptyNoteFromHtml(context, note.getHtml()));
        }
        return builder;
    }

    /*==============================================================================================
    ================================================================================ reference html
    =============================================================================================*/
    public static String emptyNoteFromHtml(Context context, String html) {
        // Builds a comma-separated list of attachment labels, in the fixed order photo, video,
        // recording, drawing, file, map, each at most once however many entries of that kind
        // exist. A body with photos and a map gives the photo label, ", ", then the map label; an
        // empty body or one with none of these markers gives "".
        StringBuilder noteHtml = new StringBuilder();
        if (!Utils.isEmpty(html)) {
            // contains checks the marker anywhere in the body, so it does not depend on the entry
            // separator.
            if (html.contains("\u3014img\u3015"))
                noteHtml.append(context.getString(R.string.deco_011));
            // The comma goes in only when an earlier label has been added, so the result never
            // starts with one.
            if (html.contains("\u3014vid\u3015")) {
                if (noteHtml.length() > 0) noteHtml.append(", ");
                noteHtml.append(context.getString(R.string.title_20));
            }
            if (html.contains("\u3014rec\u3015")) {
                if (noteHtml.length() > 0) noteHtml.append(", ");
                noteHtml.append(context.getString(R.string.memo_088));
            }
            if (html.contains("\u3014dwg\u3015")) {
                if (noteHtml.length() > 0) noteHtml.append(", ");
                noteHtml.append(context.getString(R.string.ss_015));
            }
            if (html.contains("\u3014fil\u3015")) {
                if (noteHtml.length() > 0) noteHtml.append(", ");
                noteHtml.append(context.getString(R.string.ss_052));
            }
            if (html.contains("\u3014map\u3015")) {
                if (noteHtml.length() > 0) noteHtml.append(", ");
                noteHtml.append(context.getString(R.string.title_58));
            }
        }
        return noteHtml.toString();
    }

    /**
     * Fills a list row's thumbnail card from a note body by picking the first kind present in this
     * order: photo, drawing, video, YouTube, audio, map, file; with none, the card is hidden.
     * photoCount shows how many items the chosen kind has, and videoThumbnail carries the play or
     * YouTube badge.
     */
    public static void setListImageView(String html, RequestManager glide, CardView imageCard, ImageView imageView,
                                        ImageView videoThumbnail, TextView photoCount, int width, int height) {
        // Photo names are read once and decide the first branch; each later kind is read only when
        // the ones before it are empty.
        ArrayList<String> images = getPhotoNameFromHtml(html);
        // The image is reset to grey and the card shown before loading, so an image from an
        // earlier call does not remain while the new one loads or downloads.
        Utils.emptyGreyView(imageView);
        imageCard.setVisibility(View.VISIBLE);
        if (!images.isEmpty()) {
            String imageName = images.get(0);
            // setHtmlGlide loads the local file, or downloads it by name first when it is missing.
            setHtmlGlide(glide, imageView, PathUtils.DIRECTORY_IMAGE + imageName, imageName, R.drawable.rectangle_grey, width, height);
            photoCount.setText(String.valueOf(images.size()));
            imageCard.setForeground(null);
            videoThumbnail.setVisibility(View.GONE);
        } else {
            ArrayList<String> drawings = getDrawingNameFromHtml(html);
            if (!drawings.isEmpty()) {
                String imageName = drawings.get(0);
                setHtmlGlide(glide, imageView, PathUtils.DIRECTORY_IMAGE + imageName, imageName, R.drawable.rectangle_grey, width, height);
                photoCount.setText(String.valueOf(drawings.size()));
                // Drawings alone get a foreground overlay on the card; every other branch clears
                // it to null.
                imageCard.setForeground(ContextCompat.getDrawable(imageCard.getContext(), R.drawable.rectangle_drawing_list));
                videoThumbnail.setVisibility(View.GONE);
            } else {
                ArrayList<String> videoFile = getVideoNameFromHtml(html);
                if (!videoFile.isEmpty()) {
                    String videoName = videoFile.get(0);
                    // The thumbnail name is the video name with ".mp4" swapped for ".jpg", kept in
                    // the image directory.
                    String thumbnail = videoName.replace(".mp4", ".jpg");
                    String getThumbnailPath = PathUtils.DIRECTORY_IMAGE + thumbnail;
                    // Thumbnail sources are tried in order: the saved thumbnail file, a frame
                    // taken from the local video, then a Drive download of the thumbnail.
                    if (PathUtils.fileExists(getThumbnailPath)) {
                        Utils.setImageGlide(glide, imageView, getThumbnailPath, R.drawable.ic_empty_video_list, width, height);
                    } else {
                        String filePath = PathUtils.DIRECTORY_VIDEO + videoName;
                        if (PathUtils.fileExists(filePath)) {
                            // frame takes microseconds, so 15000000 asks Glide for the frame at 15
                            // seconds, scaled to width by height and center-cropped.
                            glide.asBitmap()
                                    .load(filePath)
                                    .apply(new RequestOptions()
                                            .frame(15000000)
                                            .override(width, height)
                                            .centerCrop()
                                            .error(R.drawable.ic_empty_video_list))
                                    .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            imageView.setImageBitmap(resource);
                                            // Saving the frame to the thumbnail path means the
                                            // next call finds the file and takes the faster first
                                            // branch.
                                            BitmapUtils.saveBitmap(resource, getThumbnailPath);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                        }
                                    });
                        } else {
                            // Downloads the thumbnail by name; on success the image is loaded from
                            // the same local path the first branch would have used.
                            new GoogleDriveUtils.GDriveDownload(imageView.getContext(), thumbnail) {
                                @Override
                                protected void onPostExecute(Boolean result) {
                                    // Loading only happens when the download reported success and
                                    // the download's context still passes Utils.isValidActivity.
                                    if (result && Utils.isValidActivity(con))
                                        Utils.setImageGlide(glide, imageView, getThumbnailPath, R.drawable.ic_empty_video_list, width, height);
                                }
                            }.execute();
                        }
                    }
                    photoCount.setText(String.valueOf(videoFile.size()));
                    imageCard.setForeground(null);
                    videoThumbnail.setVisibility(View.VISIBLE);
                    videoThumbnail.setImageResource(R.drawable.ic_video_icon);
                } else {
                    // The YouTube branch is taken only when YoutubeUtils reports a usable
                    // connection and the body has a you entry; otherwise the code goes on to audio
                    // even if you entries exist.
                    ArrayList<String> youtubeFile = HtmlUtils.getYoutubeThumbnailFromHtml(html);
                    if (YoutubeUtils.isYoutubeConnectionStatus(imageView.getContext()) && !youtubeFile.isEmpty()) {
                        // The badge is set only once the bitmap is ready, so a failed load shows
                        // the error image without the YouTube badge.
                        glide.asBitmap()
                                .load(YoutubeUtils.getYoutubeFileUrl(PathUtils.DIRECTORY_YOUTUBE, youtubeFile.get(0)))
                                .apply(new RequestOptions()
                                        .override(width, height)
                                        .centerCrop()
                                        .placeholder(R.drawable.rectangle_trans)
                                        .error(R.drawable.ic_empty_youtube_list))
                                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        imageView.setImageBitmap(resource);
                                        videoThumbnail.setVisibility(View.VISIBLE);
                                        videoThumbnail.setImageResource(R.drawable.ic_youtube_icon);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }
                                });
                        if (photoCount != null) {
                            photoCount.setText(String.valueOf(youtubeFile.size()));
                        }
                        imageCard.setForeground(null);
                    } else {
                        // Audio and file rows show a fixed icon rather than content, with the
                        // count of recordings or files.
                        ArrayList<String> audioFile = getAudioPathFromHtml(html);
                        if (!audioFile.isEmpty()) {
                            Utils.setImageGlide(glide, imageView, R.drawable.iv_sound, R.drawable.iv_sound, width, height);
                            photoCount.setText(String.valueOf(audioFile.size()));
                            imageCard.setForeground(null);
                            videoThumbnail.setVisibility(View.GONE);
                        } else {
                            // A map whose stored image name is the literal text "null" shows the
                            // empty-map placeholder, yet still counts toward the number shown.
                            ArrayList<String> mapFile = getMapNameFromHtml(html);
                            if (!mapFile.isEmpty()) {
                                String mapName = mapFile.get(0);
                                if (!mapName.equals("null")) {
                                    setHtmlGlide(glide, imageView, PathUtils.DIRECTORY_IMAGE + mapName, mapName, R.drawable.ic_empty_map_list, width, height);
                                    photoCount.setText(String.valueOf(mapFile.size()));
                                    imageCard.setForeground(null);
                                    videoThumbnail.setVisibility(View.GONE);
                                } else {
                                    Utils.emptyImageView(imageView, R.drawable.ic_empty_map_list);
                                    photoCount.setText(String.valueOf(mapFile.size()));
                                    imageCard.setForeground(null);
                                    videoThumbnail.setVisibility(View.GONE);
                                }
                            } else {
                                // Only when every earlier kind is empty are attached files
                                // considered.
                                ArrayList<String> attachedFile = getFilePathFromHtml(html);
                                if (!attachedFile.isEmpty()) {
                                    Utils.setImageGlide(glide, imageView, R.drawable.iv_file, R.drawable.iv_file, width, height);
                                    photoCount.setText(String.valueOf(attachedFile.size()));
                                    imageCard.setForeground(null);
                                    videoThumbnail.setVisibility(View.GONE);
                                } else {
                                    // Reached only when the body holds no kind this method draws.
                                    imageCard.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads an image from newImagePath when that file exists; otherwise downloads oldImageName
     * from Drive and, on success, loads from newImagePath. The download is asynchronous, so the
     * image appears later and only if the context still passes Utils.isValidActivity.
     */
    public static void setHtmlGlide(RequestManager glide, ImageView imageView, String newImagePath, String oldImageName, int errorImage, int w, int h) {
        // A present file is shown at once with errorImage as the fallback, scaled to w by h.
        if (PathUtils.fileExists(newImagePath)) {
            Utils.setImageGlide(glide, imageView, newImagePath, errorImage, w, h);
        } else {
            new GoogleDriveUtils.GDriveDownload(imageView.getContext(), oldImageName) {
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result && Utils.isValidActivity(con))
                        Utils.setImageGlide(glide, imageView, newImagePath, errorImage, w, h);
                }
            }.execute();
        }
    }

    /**
     * Parses one text entry with the library parser after pointing its static context at the given
     * one.
     */
    public static Spanned fromHtml(Context context, String html) {
        // sContext is a static field shared by every parse, so it must be set before each fromHtml
        // call; a parse on another context will overwrite it.
        Html.sContext = context;
        return Html.fromHtml(html);
    }

    /**
     * Removes every trailing character up to U+0020 or from U+007F to U+00A0, that is all control
     * characters, ordinary spaces and the no-break space. The cast depends on subSequence of the given Spanned
     * returning a Spanned.
     */
    public static Spanned rtrim(Spanned s) {
        int length = s.length();
        while (length > 0 && (s.charAt(length - 1) <= ' ' || (s.charAt(length - 1) >= '\u007F' && s.charAt(length - 1) <= '\u00A0'))) length--;
        return (Spanned) s.subSequence(0, length);
    }

    /**
     * Drops leading characters from the same set rtrim removes at the end, so a string made only
     * of them becomes empty; the cast again depends on subSequence returning a Spanned.
     */
    public static Spanned ltrim(Spanned s) {
        int length = s.length();
        int start = 0;
        while (start < length && (s.charAt(start) <= ' ' || (s.charAt(start) >= '\u007F' && s.charAt(start) <= '\u00A0'))) start++;
        return (Spanned) s.subSequence(start, length);
    }

    /**
     * Removes leading and trailing no-break spaces only; ordinary spaces and other whitespace
     * stay. Null or empty input yields a new empty SpannableString.
     */
    public static Spanned trim(Spanned s) {
        try {
            // This early return keeps charAt below from being called on an empty sequence.
            if (s == null || s.length() == 0) {
                return new SpannableString("");
            }

            int len = s.length();
            int st = 0;
            // val begins at the last index and st at the first; the kept range is st through val
            // inclusive.
            int val = len - 1;
            // a text made only of no-break spaces runs past the end and falls back to the original
            while (isNbspChar(s.charAt(st)) && st < len) {
                st++;
            }
            // The check on val > 0 stops at index 0, so a lone no-break space at the start is not
            // removed by this loop.
            while (isNbspChar(s.charAt(val)) && val > 0) {
                val--;
            }
            // st moving past val means nothing but no-break spaces remained, so an empty string is
            // returned.
            if (val >= st)
                return (Spanned) s.subSequence(st, val + 1);
            else
                return new SpannableString("");
        } catch (Exception e) {
            // Any exception in the scan, such as the index error described above, returns the
            // input unchanged.
            return s;
        }
    }

    /**
     * Only U+00A0 counts; other space characters are not matched.
     */
    public static boolean isNbspChar(char c) {
        return c == '\u00A0';
    }
}
