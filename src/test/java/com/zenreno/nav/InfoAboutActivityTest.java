/*
 * Checks the About screen: the current version line and the latest-version line filled from a
 * fetch of the store page. It also checks the offer to install Play services when they are absent,
 * and the buttons for the store, licences and permissions. A JVM-wide URL handler factory answers
 * https requests to play.google.com with storePage whenever a test sets it. Every other https
 * request goes to the default handler. Play services are made present by installing a package with
 * their name in the shadow package manager.
 */
package com.zenreno.nav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zenreno.Entries;
import com.zenreno.dialog.SettingsInfoPermission;
import com.zenreno.tagndiary.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/** Settings info_about → InfoAboutActivity. */
@RunWith(RobolectricTestRunner.class)
public class InfoAboutActivityTest {
    /** The store page that the app's https fetch from play.google.com gets; null fetches as usual. */
    private static String storePage;

    @BeforeClass
    public static void serveStorePage() throws IOException {
        // This URL is created before the factory is set, so it keeps the JVM's default https
        // handler. A URL built with it as context reuses that handler.
        URL builtIn = new URL("https://localhost/");
        try {
            // Returning null for other protocols leaves their default handlers in place.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Requests that should really go out are reopened through the default handler.
                    if (storePage == null || !url.getHost().equals("play.google.com")) return new URL(builtIn, url.toString()).openConnection();
                    // A canned response: status 200 and storePage as the body, with no network
                    // use.
                    return new HttpURLConnection(url) {
                        @Override public int getResponseCode() { return 200; }
                        @Override public InputStream getInputStream() { return new ByteArrayInputStream(storePage.getBytes()); }
                        @Override public void connect() { }
                        @Override public void disconnect() { }
                        @Override public boolean usingProxy() { return false; }
                    };
                }
            });
        } catch (Error alreadySet) {
            // A second load of this class in the same JVM keeps the first factory
        }
    }

    @Test
    public void aNewerVersionOnTheStoreIsReported() throws Exception {
        // 1.10.0 is newer than the current 1.6.1 by its second part, 10 against 6, though it sorts
        // before it as text.
        storePage = "<div itemprop=\"softwareVersion\">1.10.0</div>" + " ".repeat(100);
        try {
            InfoAboutActivity activity = openWithPlayServices();
            assertEquals("Current version 1.6.1", Entries.text(activity, R.id.current_version));
            assertEquals(activity.getString(R.string.update_09), Entries.text(activity, R.id.latest_version));
        } finally {
            // Cleared so later tests fetch as usual.
            storePage = null;
        }
    }

    @Test
    public void withoutPlayServicesOffersToInstallThem() {
        // No Play services package is installed here, so the screen shows a dialog with the
        // install offer.
        InfoAboutActivity activity = Robolectric.buildActivity(InfoAboutActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sync_36), Entries.text(dialog.getWindow().getDecorView(), R.id.dialog_content));
    }

    @Test
    public void showsTheVersionAndOpensStoreLicencesAndPermissions() throws Exception {
        // The store page cannot be had here: its fetch fails at once (a proxy on a closed port)
        int closed;
        // Port 0 asks for any free port. Closing the socket at once leaves nothing listening
        // there, so a proxy on it refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) { closed = socket.getLocalPort(); }
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            InfoAboutActivity activity = openWithPlayServices();
            assertEquals("Current version 1.6.1", Entries.text(activity, R.id.current_version));
            // With the fetch failed, the latest-version line stays empty.
            assertEquals("", Entries.text(activity, R.id.latest_version));

            activity.findViewById(R.id.check_update).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            // The update button opens the store listing for the app's own package.
            assertEquals("market://details?id=com.zenreno.tagndiary", store.getDataString());

            activity.findViewById(R.id.open_license).performClick();
            Dialog licences = ShadowDialog.getLatestDialog();
            assertEquals(InfoAboutDialog.class, licences.getClass());
            assertEquals("Open-source licences", Entries.text(licences.getWindow().getDecorView(), R.id.toolbar_title));

            activity.findViewById(R.id.info_permission).performClick();
            assertEquals(SettingsInfoPermission.class, ShadowDialog.getLatestDialog().getClass());
        } finally {
            // Cleared so the refusing proxy does not reach later tests.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** About on a device with Play services, once the version check has filled in both lines. */
    private static InfoAboutActivity openWithPlayServices() throws InterruptedException {
        // A package under the Play services name is enough for the screen to find them.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        InfoAboutActivity activity = Robolectric.buildActivity(InfoAboutActivity.class).setup().get();
        // Polls until the current version line is non-empty, at most 500 rounds of idle plus a 10
        // ms sleep. It returns either way, leaving the callers' asserts to report a timeout.
        for (int i = 0; i < 500 && Entries.text(activity, R.id.current_version).isEmpty(); i++) {
            Entries.idle();
            Thread.sleep(10);
        }
        return activity;
    }
}
