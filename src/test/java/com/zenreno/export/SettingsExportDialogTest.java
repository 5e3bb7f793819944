/*
 * Exercises the settings export dialog on a bare host activity, with two stored entries of which
 * only one is tagged trip. An end date before the default start makes OK show a refusal and write
 * no files. Moving the start to the year's first day and picking trip makes OK count one entry.
 * Confirming runs the export off the main thread; the test polls until the summary reads complete,
 * then checks the new folder's name and its pair of files.
 */
package com.zenreno.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.Entries;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** Settings data_export → SettingsExportDialog → ExportSummaryDialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsExportDialogTest {

    @Test
    public void exportsTheTaggedEntriesOfTheRangeAndRefusesAReversedRange() throws Exception {
        Tag trip = new Tag();
        trip.setName("trip");
        trip.setColor("F54D40");
        trip.setImage("");
        Utils.db.CreateTag(trip);
        Entries.add("2023-06-05 12:00:00", "\u3014txt\u3015<p>beach</p>", "beach", "\u2015trip\u2015");
        Entries.add("2023-06-06 12:00:00", "\u3014txt\u3015<p>home</p>", "home", "");
        File exports = new File(PathUtils.STORAGE_EXPORT);
        // Counts existing exports so the refused run can be shown to write nothing.
        int before = exports.exists() ? exports.list().length : 0;

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsExportDialog dialog = new SettingsExportDialog(host);
        dialog.show();

        // From today to the end of 2023: refused, nothing written
        dialog.findViewById(R.id.export_to).performClick();
        pick(dialog, 2023, 12, 31);
        dialog.findViewById(R.id.export_OK).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("The start date is after the end date.", Entries.text(summary.getWindow().getDecorView(), R.id.export_content));
        summary.dismiss();
        assertEquals(before, exports.exists() ? exports.list().length : 0);

        // 2023 with the tag "trip": one entry, exported as an encrypted pair
        dialog.findViewById(R.id.export_from).performClick();
        pick(dialog, 2023, 1, 1);
        dialog.findViewById(R.id.tv_tag).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ((TagContainerLayout) tags.findViewById(R.id.tagContainerLayout)).getTagView(0).performClick();
        tags.findViewById(R.id.positive).performClick();
        assertEquals("Tags joined by AND (1)", Entries.text(dialog.getWindow().getDecorView(), R.id.tv_tag));
        dialog.findViewById(R.id.export_OK).performClick();
        summary = ShadowDialog.getLatestDialog();
        assertEquals("1 entries will be exported.", Entries.text(summary.getWindow().getDecorView(), R.id.export_content));
        summary.findViewById(R.id.positive).performClick();
        // The export finishes in the background: up to 500 rounds of idling the main looper and
        // sleeping 10 ms, until the summary shows the completion message.
        for (int i = 0; i < 500 && !"Export complete.".equals(Entries.text(summary.getWindow().getDecorView(), R.id.export_content)); i++) {
            Entries.idle();
            Thread.sleep(10);
        }
        String folder = Entries.text(summary.getWindow().getDecorView(), R.id.export_description);
        // Folder names are tagn_ followed by 14 digits.
        assertTrue(folder.matches("tagn_\\d{14}"));
        String[] names = new File(exports, folder).list();
        // Sorting puts .ase before .jsn so the pair can be matched with one pattern.
        Arrays.sort(names);
        assertTrue(String.join(",", names).matches("\\d{14}\\.ase,\\d{14}\\.jsn"));
    }

    /** Turns the picker's year, month and day wheels as a finger would. */
    private static void pick(Dialog dialog, int... date) {
        // The wheels are the picker's first three children in year, month, day order, so date
        // needs three values.
        ViewGroup wheels = dialog.findViewById(R.id.export_picker);
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = (NumberPicker) wheels.getChildAt(i);
            int old = wheel.getValue();
            wheel.setValue(date[i]);
            // setValue alone does not notify the listener, so the shadow's listener is called with
            // the old and new value, as a finger turn would trigger it.
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, date[i]);
        }
    }
}
