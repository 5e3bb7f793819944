package googleapis.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.preference.PreferenceManager;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.Events;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.zenreno.sync.GoogleDriveUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalGoogleApiServerTest {
    private final LocalGoogleApiServer server = new LocalGoogleApiServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void driveBackupRoundTripAndHolidayEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("google_api_root_url", server.start().url()).commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account("diary@example.com", "com.google"));
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app,
                Collections.singleton(DriveScopes.DRIVE_FILE)).setSelectedAccountName("diary@example.com");
        Drive drive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                .setRootUrl(GoogleDriveUtils.rootUrl(app)).build();

        File folder = drive.files().insert(new File().setTitle("tagndiary")
                .setMimeType("application/vnd.google-apps.folder")).execute();
        java.io.File local = new java.io.File(app.getCacheDir(), "tagndiary.20240102030405");
        Files.write(local.toPath(), "diary bytes".getBytes(StandardCharsets.UTF_8));
        File body = new File().setTitle(local.getName()).setMimeType("")
                .setParents(Collections.singletonList(new ParentReference().setId(folder.getId())));
        drive.files().insert(body, new FileContent("", local)).execute();

        String q = "title contains 'tagndiary.20' and '" + folder.getId() + "' in parents and trashed = false";
        List<File> items = drive.files().list().setQ(q).execute().getItems();
        assertEquals(1, items.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        drive.files().get(items.get(0).getId()).executeMediaAndDownloadTo(out);
        assertEquals("diary bytes", out.toString("UTF-8"));
        String url = drive.files().get(items.get(0).getId()).execute().getDownloadUrl();
        assertEquals("diary bytes", drive.getRequestFactory().buildGetRequest(new GenericUrl(url)).execute().parseAsString());
        drive.files().delete(items.get(0).getId()).execute();
        assertTrue(drive.files().list().setQ(q).execute().getItems().isEmpty());

        String usa = "en.usa#holiday@group.v.calendar.google.com";
        server.addEvent(usa, new Event().setSummary("Independence Day")
                .setStart(new EventDateTime().setDate(new DateTime("2021-07-04"))));
        server.addEvent(usa, new Event().setSummary("New Year")
                .setStart(new EventDateTime().setDate(new DateTime("2021-01-01"))));
        server.addEvent(usa, new Event().setSummary("Old").setStart(new EventDateTime().setDate(new DateTime("2019-01-01"))));
        Calendar calendar = new Calendar.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(GoogleDriveUtils.rootUrl(app)).setApplicationName("Tag N Diary").build();
        Events events = calendar.events().list(usa).setTimeMin(DateTime.parseRfc3339("2020-01-01T00:00:00Z"))
                .setTimeMax(DateTime.parseRfc3339("2030-01-01T00:00:00Z")).setOrderBy("startTime").setSingleEvents(true).execute();
        assertEquals(2, events.getItems().size());
        assertEquals("New Year", events.getItems().get(0).getSummary());
        assertEquals("2021-01-01", events.getItems().get(0).getStart().getDate().toString());
    }
}
