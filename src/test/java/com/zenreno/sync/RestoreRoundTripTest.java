/*
 * Runs a backup and restore round trip through the local Drive server. A launch sync backs up two
 * entries, and an older file is placed beside that backup. Then both entries are deleted and a
 * third is made only on the device. The intro's account page picks the account, and
 * RestoreSyncGDrive restores from the newest backup, so the two entries return and the local one
 * disappears. Finally RestoreCleanGDrive deletes the app's folder, and Drive is checked to be
 * empty.
 */
package com.zenreno.sync;

import static com.zenreno.sync.GoogleDevice.ACCOUNT;
import static com.zenreno.sync.GoogleDevice.folderId;
import static com.zenreno.sync.GoogleDevice.titles;
import static com.zenreno.sync.GoogleDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.zenreno.Entries;
import com.zenreno.intro.IntroActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;
import java.util.List;

import googleapis.local.LocalGoogleApiServer;

@RunWith(RobolectricTestRunner.class)
public class RestoreRoundTripTest {
    private final LocalGoogleApiServer server = new LocalGoogleApiServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void syncedEntriesComeBackThroughTheIntroRestoreAndCleanEmptiesDrive() throws Exception {
        GoogleDevice.ready(server);
        GoogleDevice.wifi();
        // first and second keep their ids, so after the restore they can be looked up again.
        Memo first = Entries.add("2024-03-05 10:00", "", "first", "");
        Memo second = Entries.add("2024-03-06 10:00", "", "second", "");

        // Sync on launch backs the diary up
        Utils.savePrefs("isIntro", true);
        Utils.savePrefs("ACCOUNT_NAME", ACCOUNT);
        Robolectric.buildActivity(TagNDiaryActivity.class).setup();
        waitFor(() -> Utils.pref.getBoolean("SYNC_STATUS", false));
        // An older backup beside it, which the restore passes over for the newest
        Drive drive = GoogleDriveUtils.mService;
        // The file is named like the app's backups but carries an earlier stamp. It goes into the
        // backup folder that folderId finds.
        drive.files().insert(new File().setTitle("tagndiary.20200101000000").setMimeType("")
                .setParents(Collections.singletonList(new ParentReference().setId(folderId(drive, "backup")))),
                new ByteArrayContent("", new byte[]{1, 2, 3})).execute();
        Memo local = Entries.add("2024-03-07 10:00", "", "only on the device", "");
        Utils.db.deleteMemo(first);
        Utils.db.deleteMemo(second);
        // Confirms the deletion took effect, so the later lookups can only succeed through the
        // restore.
        assertNull(Utils.db.getMemo(first.getId()));

        // The intro's account page: pick the account, the restore runs at once
        Utils.savePrefs("ACCOUNT_NAME", (String) null);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Two taps on next reach the account page.
        Entries.tap(intro.findViewById(R.id.intro_next));
        Entries.tap(intro.findViewById(R.id.intro_next));
        Entries.tap(intro.findViewById(R.id.intro_account));
        IntentForResult picker = shadowOf(intro).getNextStartedActivityForResult();
        // The intro must start the picker with request code 21.
        assertEquals(21, picker.requestCode);
        shadowOf(intro).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        IntentForResult restoreIntent = shadowOf(intro).getNextStartedActivityForResult();
        Activity restore = Robolectric.buildActivity(RestoreSyncGDrive.class, restoreIntent.intent).setup().get();
        // RestoreSyncGDrive finishes itself once the restore is done. Its result code and intent
        // are then passed back to the intro by hand.
        waitFor(restore::isFinishing);
        shadowOf(intro).receiveResult(restoreIntent.intent, shadowOf(restore).getResultCode(), shadowOf(restore).getResultIntent());
        assertEquals("first", Utils.db.getMemo(first.getId()).getNote());
        assertEquals("second", Utils.db.getMemo(second.getId()).getNote());
        // This entry was made after the backup, so the restored database does not contain it.
        assertNull(Utils.db.getMemo(local.getId()));
        // Once the restore result is handled, the intro starts the main screen.
        assertEquals(TagNDiaryActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // Clean: the app's folder is found, and deleted on the button
        Activity clean = Robolectric.buildActivity(RestoreCleanGDrive.class).setup().get();
        View button = clean.findViewById(R.id.gdrive_button);
        // The button becomes visible only after the app's folder has been found on Drive.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        waitFor(clean::isFinishing);
        // Nothing is left at the Drive root, and no file titled like a backup remains, including
        // the inserted older one.
        assertEquals(List.of(), titles(GoogleDriveUtils.mService, "'root' in parents"));
        assertEquals(List.of(), titles(GoogleDriveUtils.mService, "title contains 'tagndiary.20'"));
    }
}
