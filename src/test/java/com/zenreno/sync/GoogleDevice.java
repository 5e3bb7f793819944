/*
 * Sets up a Robolectric device for the sync tests and reads back what the app stored on the local
 * Drive server. ready must be called first. It starts the server and saves its url as
 * google_api_root_url, adds the account, grants GET_ACCOUNTS and installs a Play services package
 * record. wifi then marks the active network as Wi-Fi. titles and folderId query the server,
 * waitFor drives the main looper until asynchronous work completes, and shows searches a view tree
 * for a text.
 */
package com.zenreno.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.zenreno.utils.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import googleapis.local.LocalGoogleApiServer;

/** A phone with a Google account and Play services whose app talks to the local Google API server. */
public class GoogleDevice {
    /**
     * The sync tests use this name both for the picker result and for the ACCOUNT_NAME preference.
     */
    public static final String ACCOUNT = "diary@example.com";

    public static void ready(LocalGoogleApiServer server) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Utils.savePrefs("google_api_root_url", server.start().url());
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // ShadowGoogleApiAvailability reports Play services as present only when this package can
        // be found.
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // A test that skips this call runs on a network without the Wi-Fi transport.
        // SyncGDriveTest relies on that to get its not-on-Wi-Fi message.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /** Titles of the files on the server that the query finds. */
    public static List<String> titles(Drive drive, String q) throws IOException {
        List<String> titles = new ArrayList<>();
        // Titles are kept in the order the server lists them, and tests compare them as ordered
        // lists.
        for (File f : drive.files().list().setQ(q).execute().getItems()) titles.add(f.getTitle());
        return titles;
    }

    public static String folderId(Drive drive, String title) throws IOException {
        // Only the first folder with the title is used, so callers rely on folder titles being
        // unique. get(0) throws if there is no match.
        return drive.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + title + "'")
                .execute().getItems().get(0).getId();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds
        // in total. This lets background work post its results back to the main thread. The assert
        // after the loop fails the test if the condition never became true.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Whether a view under root shows the text (a snackbar's, for one). */
    public static boolean shows(View root, String text) {
        // The search is depth-first and stops at the first TextView whose text is an exact match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
