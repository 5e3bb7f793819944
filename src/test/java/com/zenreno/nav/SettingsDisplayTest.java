/*
 * Checks that Settings rows change preferences and that the main list and the editor follow them.
 * The rows are date format, note font size, link colour and rich text, then font scale, which
 * restarts the main screen. Each row opens a dialog, and choose() confirms the latest dialog after
 * an optional tick. The second test turns on night mode from the drawer. It clears AppCompat's
 * static delegate list before and after, then resets the default mode so later tests in the JVM
 * start in the system mode.
 */
package com.zenreno.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.zenreno.Entries;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.are.AREditText;
import com.zenreno.lib.are.spans.AreUrlSpan;
import com.zenreno.lib.indicatorseekbar.IndicatorSeekBar;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Display and editor rows in Settings, shown by the main list and the editor; night mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDisplayTest {

    @Test
    public void settingsRowsChangeTheListAndTheEditor() {
        // One entry whose content holds a link, so the main list has a link span to colour.
        Entries.add("2024-03-05 10:00:00", "\u3014txt\u3015<p>see <a href=\"https://example.com\">site</a></p>", "see site", "");
        TagNDiaryActivity main = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        Entries.tap(main.findViewById(R.id.nav_settings));
        // Settings is started for a result; the same intent later delivers that result to the main
        // screen.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();

        Entries.tap(settings.findViewById(R.id.date_format));
        // The first radio option stores date format 0; the default read below is 4.
        choose(R.id.radio_01);
        Entries.tap(settings.findViewById(R.id.note_font));
        ((IndicatorSeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.fontsize_seekbar)).setProgress(20);
        choose(0);
        TextView fontSummary = settings.findViewById(R.id.note_font).findViewById(R.id.summary);
        assertTrue(fontSummary.isShown() && fontSummary.getText().toString().endsWith(" / 20"));
        Entries.tap(settings.findViewById(R.id.url_color));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.text_color_palette)).getChildAt(1).performClick();
        choose(0);
        // This row toggles without a dialog, turning the default true off.
        Entries.tap(settings.findViewById(R.id.note_rich));
        assertEquals(0, Utils.pref.getInt("date_format", 4));
        assertEquals(20, Utils.pref.getInt("note_font", 16));
        assertTrue(Utils.pref.getString("urlStyle", "").startsWith("#" + Utils.RED + "\u2015"));
        assertFalse(Utils.pref.getBoolean("note_rich", true));

        // Back on the main screen: the new date format, links in the new colour
        settings.findViewById(R.id.toolbar_close).performClick();
        // Closing only sets the result; passing it on makes the main screen reload with the new
        // settings.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        Entries.idle();
        assertEquals(0, Utils.dateFormat);
        Spanned note = (Spanned) ((TextView) main.findViewById(R.id.list_note)).getText();
        TextPaint paint = new TextPaint();
        // updateDrawState writes the span's colour into the paint, so the link colour is read
        // without drawing.
        note.getSpans(0, note.length(), AreUrlSpan.class)[0].updateDrawState(paint);
        assertEquals(Color.parseColor("#" + Utils.RED), paint.getColor());

        // The editor writes in 20 sp
        Intent add = new Intent(main, TagNAddActivity.class).putExtra("memo_mode", 0);
        TagNAddActivity editor = Robolectric.buildActivity(TagNAddActivity.class, add).setup().get();
        AREditText text = find(editor.getWindow().getDecorView());
        // 20 sp becomes pixels through scaledDensity; with a scaledDensity of 1.5, for instance,
        // that is 30 px. The 0.01 delta absorbs float error.
        assertEquals(20 * editor.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);

        // A new font scale restarts the main screen
        Entries.tap(main.findViewById(R.id.nav_settings));
        open = shadowOf(main).getNextStartedActivityForResult().intent;
        settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        Entries.tap(settings.findViewById(R.id.font_scale));
        ((IndicatorSeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.fontScale_seekBar)).setProgress(120);
        choose(0);
        assertEquals(1.2f, Utils.pref.getFloat("fontScale", 1f), 0.001f);
        settings.findViewById(R.id.toolbar_close).performClick();
        // The main screen finishes and starts a fresh copy of itself to apply the scale.
        assertTrue(main.isFinishing());
        assertEquals(TagNDiaryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nightModeSwitchesTheTheme() throws Exception {
        // setDefaultNightMode applies the change to every delegate AppCompat lists, so activities
        // left from earlier tests are removed first.
        forgetEarlierActivities();
        TagNDiaryActivity main = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        Entries.tap(main.findViewById(R.id.nav_night));
        assertTrue(Utils.pref.getBoolean("THEME_DARK", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        forgetEarlierActivities();
        // Resetting the mode keeps later tests in this JVM out of dark mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** AppCompat still lists the live activities of earlier tests in this JVM. */
    private static void forgetEarlierActivities() throws Exception {
        // sActivityDelegates is a private static collection, reached by reflection and cleared in
        // place.
        java.lang.reflect.Field live = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        live.setAccessible(true);
        ((java.util.Collection<?>) live.get(null)).clear();
    }

    /** Ticks the option (if any) and presses OK in the dialog on top. */
    private static void choose(int option) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 0 means no option, so the dialog is confirmed as it stands.
        if (option != 0) dialog.findViewById(option).performClick();
        dialog.findViewById(R.id.positive).performClick();
        Entries.idle();
    }

    /**
     * Depth-first search of the view tree. It returns the first AREditText found, or null if there
     * is none.
     */
    private static AREditText find(View view) {
        if (view instanceof AREditText) return (AREditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AREditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
