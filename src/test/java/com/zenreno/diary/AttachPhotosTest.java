/*
 * Drives the editor's photo action end to end. Utils.PHOTOCOUNT MediaStore rows all point at one
 * small JPEG. GalleryActivity and CropActivity are each built from the intent the editor started,
 * and their result intents are handed back to the editor by hand. The test waits for the editor to
 * hold PHOTOCOUNT image blocks, replaces the first with a crop, and checks the toast once the
 * limit is reached. After saving, the memo HTML must start with the cropped image and still
 * contain the second photo. The waitFor helper polls the main looper, because the grid cells and
 * image blocks appear only after later turns of it.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.lib.FakeMediaStore;
import com.zenreno.lib.louvre.home.GalleryActivity;
import com.zenreno.lib.richeditor.DataImageView;
import com.zenreno.photo.CropActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The editor's photo action picks photos in the gallery, crops one, and stops at the limit. */
@RunWith(RobolectricTestRunner.class)
public class AttachPhotosTest {

    /**
     * Permissions for READ_MEDIA_IMAGES and partial visual access are granted first, before the
     * fake store is installed or queried.
     */
    @Test
    public void picksCropsAndSavesPhotosUpToTheLimit() throws Exception {
        // The device's photos: ten in the MediaStore, each a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        FakeMediaStore.install();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 60×40 JPEG at quality 90 is written, so the editor's copies into
            // DIRECTORY_IMAGE have non-zero length.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Every row shares bucket 1 and the same file but has a distinct date_added from 0 to
        // PHOTOCOUNT - 1. The gallery therefore lists PHOTOCOUNT separate photos in one album.
        for (int i = 0; i < Utils.PHOTOCOUNT; i++) {
            ContentValues v = new ContentValues();
            v.put("bucket_id", 1);
            v.put("bucket_display_name", "Camera");
            v.put("date_added", i);
            v.put("_data", photo.getPath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        TagNAddActivity activity = EntryScreen.open(0, 0);

        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_04));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery is built from the exact intent the editor's photo action started, so it
        // receives whatever extras the editor set.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
        gallery.findViewById(R.id.toolbar_action_03).performClick();
        RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        // The test waits until the last cell is bound, so every position from 0 to PHOTOCOUNT - 1
        // has a view holder to click.
        waitFor(() -> grid.findViewHolderForAdapterPosition(Utils.PHOTOCOUNT - 1) != null);
        for (int i = 0; i < Utils.PHOTOCOUNT; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            // The looper is idled after each click so each selection is processed before the next.
            EntryScreen.idle(0);
        }
        gallery.findViewById(R.id.toolbar_action_01).performClick();
        // This hands the gallery's RESULT_OK intent to the editor as the framework would when the
        // gallery finishes.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

        ViewGroup blocks = EntryScreen.blocks(activity);
        // The image blocks are added after the result arrives, so the test waits until
        // itemPhotoCount reaches PHOTOCOUNT.
        waitFor(() -> activity.editor.itemPhotoCount() == Utils.PHOTOCOUNT);
        // The first photo block sits at child index 1 of the block list.
        View first = blocks.getChildAt(1);
        assertEquals("\u3014img\u3015", first.getTag());
        String name = ((DataImageView) first.findViewById(R.id.editor_imageView)).getImageName();
        // Stored names are 14 digits, an underscore and an index, with the first pick ending in
        // _1. The second photo's name is derived from this one below.
        assertTrue(name, name.matches("\\d{14}_1\\.jpg"));
        assertTrue(new File(PathUtils.DIRECTORY_IMAGE + name).length() > 0);

        // Crop the first photo: the block shows the cropped file.
        EntryScreen.tap(first.findViewById(R.id.editor_image_menu));
        EntryScreen.tap(first.findViewById(R.id.editor_image_crop));
        started = shadowOf(activity).getNextStartedActivityForResult();
        // The crop screen is built from the editor's intent and confirmed with crop_done, and its
        // result intent goes back to the editor.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The block is read again at the same index to show the crop replaced the image in place.
        String cropped = ((DataImageView) blocks.getChildAt(1).findViewById(R.id.editor_imageView)).getImageName();
        assertTrue(cropped, cropped.endsWith("_c.jpg"));

        // Full: the photo action only says so.
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_04));
        // With PHOTOCOUNT images already present, the photo action starts no gallery and only
        // toasts R.string.file_26 formatted with the limit.
        assertEquals(String.format(activity.getString(R.string.file_26), Utils.PHOTOCOUNT), Toasts.latest());

        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));
        Memo memo = Utils.db.getAllMemoList(0).get(0);
        // The saved HTML must begin with the cropped file's 〔img〕 marker. The second photo's name
        // is the first one's with "_1" replaced by "_2".
        assertTrue(memo.getHtml(), memo.getHtml().startsWith("\u3014img\u3015" + cropped));
        assertTrue(memo.getHtml(), memo.getHtml().contains("\u3014img\u3015" + name.replace("_1", "_2")));
    }

    /**
     * Polls up to 300 times, idling the looper and sleeping 10 ms each time, about 3 s. The final
     * assertTrue turns a timeout into a test failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            EntryScreen.idle(0);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
