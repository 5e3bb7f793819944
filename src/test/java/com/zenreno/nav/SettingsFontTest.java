/*
 * Drives the user-font flow from start to finish. Settings opens a font dialog, its add button
 * launches a document picker, and the test feeds the picked result back by hand. It then waits for
 * the font list to grow, selects the new row and closes the dialog. Last, it checks the stored
 * preference and the typeface loaded when the application's onCreate runs again.
 */
package com.zenreno.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.tagndiary.BaseApplication;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A font picked in the user font dialog is copied to the font folder, chosen, and loaded on the next start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFontTest {

    @Test
    public void aPickedFontBecomesTheAppFont() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Entries.tap(settings.findViewById(R.id.user_font));
        Dialog fonts = ShadowDialog.getLatestDialog();
        fonts.findViewById(R.id.toolbar_add).performClick();
        // The picker is read from the activity's queue of activities started for a result, and the
        // result below must be delivered against this same intent.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri picked = Uri.fromFile(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        RecyclerView list = fonts.findViewById(R.id.font_list);
        // The list may fill after the result arrives. The loop idles up to 500 times, about five
        // seconds with the 10 ms sleeps, until the list holds at least two rows; row 1 is then
        // clicked as the added font.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            Entries.idle();
            Thread.sleep(10);
        }
        // The byte length must match exactly, so a partial copy fails here.
        assertEquals(759720, new File(PathUtils.DIRECTORY_FONT, "DejaVuSans.ttf").length());
        Entries.row(list, 1).performClick();
        fonts.findViewById(R.id.toolbar_close).performClick();
        Entries.idle();
        assertEquals("DejaVuSans.ttf", Utils.pref.getString("appFont", null));

        // The next start of the app loads it
        ((BaseApplication) RuntimeEnvironment.getApplication()).onCreate();
        // assertNotSame compares references, so any typeface object other than the shared default
        // instance passes.
        assertNotSame(Typeface.DEFAULT, Utils.appTypeface);
    }
}
