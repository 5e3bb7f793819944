/*
 * Seeds three entries, two with image items and one with text only, and opens the photo gallery.
 * There is one row for each entry that has photos, newest date first, and each row holds a grid of
 * that entry's photos. A photo tap starts the full-screen viewer with the entry's photo items and
 * the tapped index. After jump is toggled, the same tap opens the entry in TagNAddActivity
 * instead.
 */
package com.zenreno.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The photo gallery (nav_photo → PhotoListActivity, request 113). */
@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTest {

    @Test
    public void showsTheEntriesPhotosByDateAndOpensThem() throws Exception {
        // The two image items are joined by the separator token, and the gallery shows them as two
        // photos in this order.
        Memo march = Entries.add("2024-03-05 10:00", "\u3014img\u3015a.jpg\u3014\u2235\u3015\u3014img\u3015b.jpg", "", "");
        Entries.add("2024-02-10 10:00", "\u3014img\u3015c.jpg", "", "");
        Entries.add("2024-02-11 10:00", "\u3014txt\u3015<p>no photo</p>", "no photo", "");
        // Empty files are created so the referenced images exist on disk.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) Entries.file(PathUtils.DIRECTORY_IMAGE + name);

        PhotoListActivity activity = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.photoList);
        // The text-only entry gets no row, so three entries give two rows: 5 March first, then 10
        // February.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("05", Entries.text(Entries.row(list, 0), R.id.list_day));
        assertEquals("10", Entries.text(Entries.row(list, 1), R.id.list_day));

        // A tap opens the entry's photos full screen at that photo
        Entries.cell(list, 0, R.id.list_recycler, 1).findViewById(R.id.list_photo).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoFullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("position", -1));
        // Only the March entry's items are passed, so the viewer pages through that entry's photos
        // alone.
        assertEquals(List.of("\u3014img\u3015a.jpg", "\u3014img\u3015b.jpg"), full.getStringArrayListExtra("photoArray"));

        // With "jump" on, a tap opens the entry itself
        activity.findViewById(R.id.toolbar_jump).performClick();
        Entries.cell(list, 0, R.id.list_recycler, 0).findViewById(R.id.list_photo).performClick();
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagNAddActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("\u3014img\u3015", entry.getStringExtra("mimeType"));
        // The position extra indexes Utils.mMemoArray, so the check maps it back to an entry and
        // compares ids rather than raw positions.
        assertEquals(march.getId(), Utils.mMemoArray.get(entry.getIntExtra("position", -1)).getId());
    }
}
