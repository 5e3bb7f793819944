/*
 * Picks a cover photo for the drawer through the app's gallery and checks what is saved when the
 * cover view closes. Two media rows point at one small JPEG, and the test taps through to the
 * gallery for the pick. It then hands the gallery's result back to the main activity by hand. The
 * saved avatar name, the copied file's size and the hidden cover view are checked, then a second
 * open and close without a pick must leave the avatar and the file count unchanged.
 */
package com.zenreno.tagndiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.lib.FakeMediaStore;
import com.zenreno.lib.louvre.home.GalleryActivity;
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
import java.time.Duration;

/** The drawer's cover photo is picked in the gallery and saved on leaving the cover view. */
@RunWith(RobolectricTestRunner.class)
public class CoverAvatarTest {

    @Test
    public void savesThePickedPhotoAndNothingWhenNonePicked() throws Exception {
        // Both the full and the user-selected image permissions are granted, so the gallery's
        // permission check passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        FakeMediaStore.install();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The encoded JPEG's byte length is later compared with the saved copy.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put("bucket_id", 1);
        v.put("bucket_display_name", "Camera");
        v.put("_data", photo.getPath());
        // The same values are inserted twice, so two rows point at one file and the grid has two
        // cells.
        for (int i = 0; i < 2; i++) {
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        TagNDiaryActivity main = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();

        // Open the cover (two photos in the gallery: two cells once it shows all photos), pick one photo, close the cover.
        tap(main.findViewById(R.id.nav_avatar_s));
        tap(main.findViewById(R.id.nav_cover_photo));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Utils.REQUEST_PICK_IMAGE, started.requestCode);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
        gallery.findViewById(R.id.toolbar_action_03).performClick();
        RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        // Polls up to 300 times, idling the main looper and sleeping 10 ms each time, until cell 1
        // is bound. The real sleep gives the loading thread time to work, and idling delivers its
        // result to the grid.
        for (int i = 0; i < 300 && grid.findViewHolderForAdapterPosition(1) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        gallery.findViewById(R.id.toolbar_action_01).performClick();
        // Robolectric does not pass results between separately built activities, so the gallery's
        // result is handed to main with the original request intent.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        tap(main.findViewById(R.id.nav_back));

        String avatar = Utils.db.getCover(1).getAvatar();
        // The avatar is a file name of 14 digits followed by .jpg, relative to the image folder.
        assertTrue(avatar, avatar.matches("\\d{14}\\.jpg"));
        // The same byte length as the source shows the photo was copied as it is, not re-encoded.
        assertEquals(photo.length(), new File(PathUtils.DIRECTORY_IMAGE + avatar).length());
        assertEquals(View.GONE, main.findViewById(R.id.nav_cover_view).getVisibility());

        // Opening and closing the cover without picking changes nothing.
        int files = new File(PathUtils.DIRECTORY_IMAGE).list().length;
        tap(main.findViewById(R.id.nav_avatar_s));
        tap(main.findViewById(R.id.nav_back));
        assertEquals(avatar, Utils.db.getCover(1).getAvatar());
        assertEquals(files, new File(PathUtils.DIRECTORY_IMAGE).list().length);
    }

    /**
     * Waits until Utils.clickInterval() allows a click, advancing the main looper one second per
     * try for at most 600 tries. One more second passes before the click, and the looper is idled
     * afterwards so the click's posted work runs.
     */
    private static void tap(View view) {
        for (int i = 0; i < 600 && !Utils.clickInterval(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
