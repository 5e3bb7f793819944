/*
 * Checks photo picking end to end. Three images are inserted into FakeMediaStore, and
 * Utils.openGallery starts GalleryActivity for REQUEST_PICK_IMAGE with a maximum of 2. The test
 * then taps every photo in the all-photos view. The grid is filled after setup returns, so waitFor
 * idles the looper and polls until the grid shows the expected items. The result intent is read
 * back through GalleryActivity.getSelection and must hold the accepted URIs in tap order.
 */
package com.zenreno.lib.louvre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.lib.FakeMediaStore;
import com.zenreno.lib.louvre.home.GalleryActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void picksPhotosUpToTheMaximumAndReturnsThem() throws Exception {
        FakeMediaStore.install();
        List<Uri> images = new ArrayList<>();
        // Two photos in bucket 1 and one in bucket 2. Because date_added rises with i, the third
        // insert is the newest.
        String[][] rows = {{"1", "Camera"}, {"1", "Camera"}, {"2", "Screenshots"}};
        for (int i = 0; i < rows.length; i++) {
            ContentValues v = new ContentValues();
            v.put("bucket_id", rows[i][0]);
            v.put("bucket_display_name", rows[i][1]);
            v.put("date_added", 100 + i);
            // Each insert returns the new row's URI, kept to compare with the gallery's result.
            images.add(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // 2 is the most photos the gallery lets the user pick.
        Utils.openGallery(host, 2);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Utils.REQUEST_PICK_IMAGE, started.requestCode);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        // Before switching to all photos, the grid holds 2 items, as many as the distinct bucket
        // ids inserted above.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);

        // All photos, newest first: tap the three; the third is past the maximum of 2.
        gallery.findViewById(R.id.toolbar_action_03).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);
        // Newest first, positions 0, 1 and 2 hold images 2, 1 and 0. The tap at position 2 exceeds
        // the maximum and only raises the toast.
        for (int i = 0; i < 3; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            // An always-true condition makes waitFor idle the looper exactly once between taps.
            waitFor(() -> true);
        }
        // The title reads picked over maximum, and stays at 2 after the refused third tap.
        assertEquals("2 / 2", ((TextView) gallery.findViewById(R.id.toolbar_title)).getText().toString());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals("You can pick up to 2 photos", toast.getText().toString());

        gallery.findViewById(R.id.toolbar_action_01).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        // The result holds images 2 and 1 in tap order, without the refused image 0.
        assertEquals(List.of(images.get(2), images.get(1)), GalleryActivity.getSelection(result));
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 10 ms, about 2 s in all, before
     * failing. Sleeping gives work on other threads time to post back to the looper.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
