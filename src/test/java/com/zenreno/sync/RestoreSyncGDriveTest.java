package com.zenreno.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import googleapis.local.LocalGoogleApiServer;

@RunWith(RobolectricTestRunner.class)
public class RestoreSyncGDriveTest {
    private final LocalGoogleApiServer server = new LocalGoogleApiServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newestDriveBackupIsDownloadedAndRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.savePrefs("google_api_root_url", server.start().url());
        shadowOf(AccountManager.get(app)).addAccount(new Account("diary@example.com", "com.google"));
        Utils.savePrefs("ACCOUNT_NAME", "diary@example.com");

        // A backup as the sync makes it: the exported database as tagndiary/backup/tagndiary.<stamp>.
        long backedUp = Utils.db.CreateMemo(DbExportRestoreTest.memo("in the Drive backup"));
        assertTrue(DbExportRestore.exportDb());
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app,
                Collections.singleton(DriveScopes.DRIVE_FILE)).setSelectedAccountName("diary@example.com");
        Drive drive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                .setRootUrl(GoogleDriveUtils.rootUrl(app)).build();
        File root = drive.files().insert(folder("tagndiary", "root")).execute();
        File backup = drive.files().insert(folder("backup", root.getId())).execute();
        java.io.File staged = new java.io.File(PathUtils.DIRECTORY_DATABASE, PathUtils.DATABASE_NAME);
        drive.files().insert(new File().setTitle("tagndiary.20240102030405").setMimeType("").setDescription("20240102030405")
                .setParents(Collections.singletonList(new ParentReference().setId(backup.getId()))), new FileContent("", staged)).execute();
        staged.delete();
        long local = Utils.db.CreateMemo(DbExportRestoreTest.memo("only on the device"));
        Utils.db.deleteMemo(Utils.db.getMemo(backedUp));

        Activity activity = Robolectric.buildActivity(RestoreSyncGDrive.class,
                new Intent(app, RestoreSyncGDrive.class).putExtra("mode", 1)).setup().get();
        View button = activity.findViewById(R.id.gdrive_button);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("restoreOK", false));
        assertEquals("in the Drive backup", Utils.db.getMemo(backedUp).getNote());
        assertNull(Utils.db.getMemo(local));
        assertEquals("20240102030405", Utils.pref.getString("SAVE_TIME", ""));
    }

    private static File folder(String title, String parent) {
        return new File().setTitle(title).setMimeType("application/vnd.google-apps.folder")
                .setParents(Collections.singletonList(new ParentReference().setId(parent)));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
