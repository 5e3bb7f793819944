/*
 * Seeds one entry with two drawing items and one entry with a photo only, then opens the drawing
 * gallery. Only the drawing entry gets a row. Tapping its second drawing starts the shared
 * full-screen viewer at index 1 with the entry's drawing items and its date formatted by
 * DateUtils.format2.
 */
package com.zenreno.sketch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.photo.PhotoFullScreenActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The drawing gallery (nav_drawing → DrawingListActivity, request 113). */
@RunWith(RobolectricTestRunner.class)
public class DrawingListActivityTest {

    @Test
    public void showsTheEntriesDrawingsAndOpensOneFullScreen() throws Exception {
        Entries.add("2024-03-05 10:00", "\u3014dwg\u3015d1_s.png\u3014\u2235\u3015\u3014dwg\u3015d2_s.png", "", "");
        Entries.add("2024-03-06 10:00", "\u3014img\u3015p.jpg", "", "");
        // Drawing files are kept in the image folder, the same folder as photos.
        Entries.file(PathUtils.DIRECTORY_IMAGE + "d1_s.png");
        Entries.file(PathUtils.DIRECTORY_IMAGE + "d2_s.png");

        DrawingListActivity activity = Robolectric.buildActivity(DrawingListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.drawingList);
        // The photo-only entry produces no row, so three drawing and photo items give a count of
        // one.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("05", Entries.text(Entries.row(list, 0), R.id.list_day));

        Entries.cell(list, 0, R.id.list_drawing, 1).findViewById(R.id.drawing_image).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoFullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("position", -1));
        // The expected date is built with the same helper, so the check does not depend on the
        // format itself.
        assertEquals(DateUtils.format2("2024-03-05"), full.getStringExtra("date"));
        assertEquals(List.of("\u3014dwg\u3015d1_s.png", "\u3014dwg\u3015d2_s.png"), full.getStringArrayListExtra("photoArray"));
    }
}
