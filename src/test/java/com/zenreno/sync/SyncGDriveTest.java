/*
 * Follows a first sync from launch with no account set. The launch sync opens the account picker,
 * and the picked name is saved. A sync off Wi-Fi shows the sync_10 text, and a sync on Wi-Fi
 * builds the Drive tree. The test checks that tree folder by folder: one tagndiary folder at the
 * root holding backup, image, audio, video and file, one backup named after SYNC_TIME, and each
 * attachment in its own folder. Last, returning from the editor with RESULT_OK causes a second
 * backup.
 */
package com.zenreno.sync;

import static com.zenreno.sync.GoogleDevice.ACCOUNT;
import static com.zenreno.sync.GoogleDevice.folderId;
import static com.zenreno.sync.GoogleDevice.titles;
import static com.zenreno.sync.GoogleDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.api.services.drive.Drive;
import com.zenreno.Entries;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.List;

import googleapis.local.LocalGoogleApiServer;

@RunWith(RobolectricTestRunner.class)
public class SyncGDriveTest {
    private final LocalGoogleApiServer server = new LocalGoogleApiServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pickedAccountSyncsTheDiaryAndEveryChangeIsBackedUp() throws Exception {
        GoogleDevice.ready(server);
        Utils.savePrefs("isIntro", true);
        // There are four attachments, one of each kind. The loop below creates each one's file at
        // the path matching its name.
        Entries.add("2024-03-05 10:00", "\u3014img\u3015a.jpg\u3014\u2235\u3015\u3014rec\u3015b.wav\u3014\u2235\u3015"
                + "\u3014vid\u3015c.mp4\u3014\u2235\u3015\u3014fil\u3015d.pdf", "synced", "");
        for (String path : new String[]{PathUtils.DIRECTORY_IMAGE + "a.jpg", PathUtils.DIRECTORY_AUDIO + "b.wav",
                PathUtils.DIRECTORY_VIDEO + "c.mp4", PathUtils.DIRECTORY_FILE + "d.pdf"}) Entries.file(path);

        // No account yet: the launch sync opens the device's account picker
        TagNDiaryActivity activity = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        while (picker.requestCode != SyncActivity.REQUEST_ACCOUNT_PICKER) picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        assertEquals(ACCOUNT, Utils.pref.getString("ACCOUNT_NAME", null));

        // Not on Wi-Fi: the code's own message
        Entries.tap(activity.findViewById(R.id.action_sync));
        // The text is searched for anywhere under the decor view, because a snackbar's text is not
        // one of the activity's own views.
        assertTrue(GoogleDevice.shows(activity.getWindow().getDecorView(), activity.getString(R.string.sync_10)));

        GoogleDevice.wifi();
        Entries.tap(activity.findViewById(R.id.action_sync));
        waitFor(() -> Utils.pref.getBoolean("SYNC_STATUS", false));
        Drive drive = GoogleDriveUtils.mService;
        assertEquals(List.of("tagndiary"), titles(drive, "'root' in parents"));
        // The folders are compared in the order the server lists them.
        assertEquals(List.of("backup", "image", "audio", "video", "file"), titles(drive, "'" + folderId(drive, "tagndiary") + "' in parents"));
        List<String> backups = titles(drive, "'" + folderId(drive, "backup") + "' in parents");
        // The single backup is named with the tagndiary. prefix followed by SYNC_TIME, so the
        // first sync leaves exactly one backup.
        assertEquals(List.of("tagndiary." + Utils.pref.getString("SYNC_TIME", "")), backups);
        assertEquals(List.of("a.jpg"), titles(drive, "'" + folderId(drive, "image") + "' in parents"));
        assertEquals(List.of("b.wav"), titles(drive, "'" + folderId(drive, "audio") + "' in parents"));
        assertEquals(List.of("c.mp4"), titles(drive, "'" + folderId(drive, "video") + "' in parents"));
        assertEquals(List.of("d.pdf"), titles(drive, "'" + folderId(drive, "file") + "' in parents"));
        assertEquals(ACCOUNT, Utils.pref.getString("SYNC_NAME", ""));
        // After a sync, nav_sync_date no longer shows the title_09 text.
        assertFalse(activity.getString(R.string.title_09).equals(Entries.text(activity, R.id.nav_sync_date)));

        // A change made in the editor is backed up on its return
        Entries.tap(activity.findViewById(R.id.floating_btn));
        IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        // Resetting SYNC_STATUS makes the wait below see only the sync that this editor return
        // starts.
        Utils.savePrefs("SYNC_STATUS", false);
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        // Runs main-looper tasks scheduled up to 200 ms ahead, so work the result posts with a
        // delay runs before waitFor polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> Utils.pref.getBoolean("SYNC_STATUS", false));
        // Two backups now exist: the first sync's and the one made after the editor returned.
        assertEquals(2, titles(drive, "'" + folderId(drive, "backup") + "' in parents").size());
    }
}
