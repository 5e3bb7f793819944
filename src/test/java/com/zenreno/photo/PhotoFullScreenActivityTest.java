/*
 * Opens the full-screen viewer with three items: a missing image, a real JPEG given EXIF make and
 * model, and a YouTube link. The test walks the pager through each item and checks the counter
 * text. Sharing the missing file must be refused with a toast, while sharing the real file must
 * hand a FileProvider content URI to a send intent. The info button must show a popup once the
 * media location permission is granted. The link item must show a player and share its URL.
 */
package com.zenreno.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoFullScreenActivityTest {

    @Test
    public void showsSwipesSharesAndShowsPhotoInfo() throws Exception {
        File photo = new File(PathUtils.DIRECTORY_IMAGE + "20240102030405_1.jpg");
        // ImageIO on the JVM writes a 40 by 30 JPEG, the size the popup must later report as "40 x
        // 30".
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Zen");
        exif.setAttribute(ExifInterface.TAG_MODEL, "Cam 2");
        // Only make and model are written, and the device line joins them with a space as "Zen Cam
        // 2".
        exif.saveAttributes();

        ArrayList<String> items = new ArrayList<>(List.of("\u3014img\u3015missing.jpg", "\u3014img\u3015" + photo.getName(),
                "\u3014you\u3015https://youtu.be/dQw4w9WgXcQ"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoFullScreenActivity.class)
                .putExtra("position", 0).putStringArrayListExtra("photoArray", items);
        PhotoFullScreenActivity activity = Robolectric.buildActivity(PhotoFullScreenActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.photoView_count);
        assertEquals("1 / 3", count.getText().toString());

        // A file that is not on the device can be neither shared nor inspected.
        activity.findViewById(R.id.photoView_share).performClick();
        assertEquals(activity.getString(R.string.ss_031), toastText());
        // No activity is started for the missing file; only the toast appears.
        assertNull(shadowOf(activity).getNextStartedActivity());

        PhotoFullScreenViewPager pager = activity.findViewById(R.id.photoView_pager);
        pager.setCurrentItem(1);
        assertEquals("2 / 3", count.getText().toString());

        activity.findViewById(R.id.photoView_share).performClick();
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser wrapper
        // does, so the checks read that inner intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI text is passed as the assertion message so that a failure prints it.
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.zenreno.tagndiary.fileprovider/") && uri.toString().endsWith(photo.getName()));

        // Info asks for the media location permission first; once granted it shows the popup.
        activity.findViewById(R.id.photoView_info).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        // After the shadow application grants the permission, the test replays the system's answer
        // by calling the result callback directly.
        activity.onRequestPermissionsResult(9109, new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        PhotoPopupWindow popup = (PhotoPopupWindow) ShadowDialog.getLatestDialog();
        assertEquals(photo.getName(), text(popup, R.id.photo_popup_title));
        assertTrue(text(popup, R.id.photo_popup_info).contains("40 x 30"));
        assertEquals("Zen Cam 2", text(popup, R.id.photo_popup_device));
        // No date tag was written to the file, and the date field is expected to show the file_16
        // string.
        assertEquals(activity.getString(R.string.file_16), text(popup, R.id.photo_popup_date));

        // A YouTube item opens as a player page, and share hands on its link.
        pager.setCurrentItem(2);
        assertEquals("3 / 3", count.getText().toString());
        // The player view is searched for under the pager, so it is found only once the third page
        // has been built.
        assertNotNull(pager.findViewById(R.id.youtubePlayerView));
        activity.findViewById(R.id.photoView_share).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://youtu.be/dQw4w9WgXcQ", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String text(PhotoPopupWindow popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    private static String toastText() {
        // The toast uses a custom view, so its text is read from the toast_msg view inside it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }
}
