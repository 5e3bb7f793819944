/*
 * Checks that attachments named in a diary entry, but missing on the device, are fetched again
 * from Drive. A launch sync against the local Google API server uploads one image and one file,
 * and then both are deleted locally. Opening the entry brings the image back by itself, while the
 * file returns only after its view is tapped. GoogleDevice.ready starts the server, and stop shuts
 * it down after the test.
 */
package com.zenreno.sync;

import static com.zenreno.sync.GoogleDevice.ACCOUNT;
import static com.zenreno.sync.GoogleDevice.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenreno.Entries;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import googleapis.local.LocalGoogleApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadAttachmentTest {
    /**
     * Each test instance gets its own server, and stop runs after the test whether it passed or
     * failed.
     */
    private final LocalGoogleApiServer server = new LocalGoogleApiServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void attachmentsMissingOnTheDeviceAreFetchedFromDrive() throws Exception {
        GoogleDevice.ready(server);
        GoogleDevice.wifi();
        Utils.savePrefs("isIntro", true);
        Utils.savePrefs("ACCOUNT_NAME", ACCOUNT);
        // The content names one image attachment and one file attachment. The paths built below
        // must use the same names.
        Entries.add("2024-03-05 10:00", "\u3014img\u3015a.jpg\u3014\u2235\u3015\u3014fil\u3015d.pdf", "", "");
        File image = new File(PathUtils.DIRECTORY_IMAGE + "a.jpg");
        File file = new File(PathUtils.DIRECTORY_FILE + "d.pdf");
        Entries.file(image.getPath());
        Entries.file(file.getPath());

        // The launch sync puts them on Drive; then they are gone from the device
        TagNDiaryActivity main = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        // SYNC_STATUS turning true marks the end of the launch sync, so both attachments are on
        // Drive before the local copies are deleted.
        waitFor(() -> Utils.pref.getBoolean("SYNC_STATUS", false));
        image.delete();
        file.delete();

        // Opening the entry fetches its image; a tap on its file fetches the file
        Entries.tap(Entries.row(main.findViewById(R.id.memoList), 0));
        TagNAddActivity entry = Robolectric.buildActivity(TagNAddActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The wait ends when the image reaches three bytes, which is the length of the content the
        // test expects back.
        waitFor(() -> image.length() == 3);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(image.toPath()));
        // The file is not fetched when the entry opens.
        assertFalse(file.exists());
        // A file that another download is still writing stays in the download directory
        File other = new File(PathUtils.DIRECTORY_DOWNLOAD + "song.wav");
        // This file is created just before the tap, so it already exists while the fetch runs. The
        // final assertion checks that it is still there.
        Entries.file(other.getPath());
        Entries.tap(entry.findViewById(R.id.file_view));
        waitFor(() -> file.length() == 3);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
        assertTrue(other.exists());
    }
}
