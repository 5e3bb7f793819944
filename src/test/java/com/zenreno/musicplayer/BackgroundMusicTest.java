/*
 * Walks background music from the main drawer. A free user gets the premium prompt. A premium user
 * adds three songs through the file picker, plays, pauses and skips them, reorders and removes one
 * by drag and swipe, and the last song survives exit. The songs exist as files, MediaStore rows
 * and shadow media entries. The test builds MusicService itself and binds it to the app, so the
 * service it checks is the one the main screen drives. Playlist order is read back from cover 1's
 * music field after each change.
 */
package com.zenreno.musicplayer;

import static com.zenreno.Entries.idle;
import static com.zenreno.Entries.row;
import static com.zenreno.Entries.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.dialog.InfoPremiumDialog;
import com.zenreno.lib.FakeMediaStore;
import com.zenreno.lib.filepicker.SelectFileByBrowserActivity;
import com.zenreno.lib.filepicker.adapter.FileListAdapter;
import com.zenreno.lib.filepicker.model.EssFile;
import com.zenreno.musicplayer.helper.SimpleItemTouchHelperCallback;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicTest {

    @Test
    public void premiumMusicAddsPlaysReordersAndKeepsTheSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Audio read and notification permissions are granted up front so no permission request
        // interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // Free: the music entry shows the premium prompt.
        TagNDiaryActivity free = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        tap(free.findViewById(R.id.nav_bgm));
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoPremiumDialog);

        // The device: three songs on storage and in MediaStore; the service the main screen binds.
        FakeMediaStore.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        // mkdirs returns false if the folder already exists, so this also checks that storage
        // starts without it.
        assertTrue(dir.mkdirs());
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            // Names the files a.mp3, b.mp3 and c.mp3, the order in which the picker lists them.
            paths[i] = new File(dir, (char) ('a' + i) + ".mp3").getPath();
            Entries.file(paths[i]);
            // Each song lasts 60 000 ms and takes 10 ms to prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i]), new ShadowMediaPlayer.MediaInfo(60000, 10));
            ContentValues v = new ContentValues();
            v.put("title", "Song " + i);
            v.put("_data", paths[i]);
            // Inserted in order, the rows get MediaStore ids 1, 2 and 3.
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // bindService for MusicService then hands back this instance's binder, so the app and the
        // asserts share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));

        Utils.savePrefs(Utils.REMOVE_ADS, true); // premium, set by test code only
        TagNDiaryActivity main = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        tap(main.findViewById(R.id.nav_bgm));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, main.findViewById(R.id.musicPlayView).getVisibility());

        // Add the three songs through the file picker.
        tap(main.findViewById(R.id.action_add));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // 10001 is the request code of the file picker started by the add action.
        assertEquals(10001, pick.requestCode);
        SelectFileByBrowserActivity picker = Robolectric.buildActivity(SelectFileByBrowserActivity.class, pick.intent).setup().get();
        RecyclerView files = picker.findViewById(R.id.rcv_file_list);
        FileListAdapter shown = (FileListAdapter) files.getAdapter();
        waitFor(() -> names(shown).contains("Music"));
        // Opening the Music folder lists its files; each row tap below then selects one.
        row(files, names(shown).indexOf("Music")).performClick();
        waitFor(() -> names(shown).equals(List.of("a.mp3", "b.mp3", "c.mp3")));
        for (int i = 0; i < 3; i++) row(files, i).performClick();
        // The first back returns to the parent folder; the second finishes the picker with its
        // selection.
        picker.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> names(shown).contains("Music"));
        picker.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The cover stores the three paths in selection order, joined by U+2015.
        assertEquals(String.join("\u2015", paths), Utils.db.getCover(1).getMusic());

        // Play, pause and skip with the controller.
        RecyclerView list = main.findViewById(R.id.music_recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        // Playback starts only once the shadow player has prepared, which needs simulated time.
        prepare();
        assertTrue(service.isPng());
        assertTrue(main.findViewById(R.id.mc_pause).isShown());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.music_state).getVisibility());
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The notification title comes from the MediaStore title, not the file name.
        assertEquals("Song 0", n.extras.getString(Notification.EXTRA_TITLE));
        main.findViewById(R.id.mc_pause).performClick();
        assertFalse(service.isPng());
        main.findViewById(R.id.mc_next).performClick();
        prepare();
        assertTrue(service.isPng());
        // After next, position 1 (b.mp3) plays and its row shows the playing marker.
        assertEquals(1, service.getSongPosn());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.music_state).getVisibility());

        // Drag c to the top, then swipe it away: the order is saved each time, b still plays.
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback((MusicPlaylistAdapter) list.getAdapter(), main);
        RecyclerView.ViewHolder c = list.findViewHolderForAdapterPosition(2);
        drag.onMove(list, c, list.findViewHolderForAdapterPosition(0));
        // The new order is saved once the drag ends in clearView.
        drag.clearView(list, c);
        idle();
        assertEquals(paths[2] + "\u2015" + paths[1] + "\u2015" + paths[0], Utils.db.getCover(1).getMusic());
        // Swiping the top row removes c.mp3, leaving b then a.
        drag.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        idle();
        assertEquals(paths[1] + "\u2015" + paths[0], Utils.db.getCover(1).getMusic());
        assertTrue(service.isPng());
        assertEquals(2, service.getSongId()); // b.mp3, MediaStore row 2

        // A restore reloads the playlist from the cover in place of adding to it.
        main.RestoreUpdateViews();
        idle();
        // Two rows, not four: the list was replaced, not extended.
        assertEquals(2, list.getAdapter().getItemCount());

        // Exit (twice) keeps the current song.
        tap(main.findViewById(R.id.action_end));
        tap(main.findViewById(R.id.action_end));
        assertTrue(main.isFinishing());
        // The saved id 2 is b.mp3's MediaStore id, the song playing at exit.
        assertEquals(2, Utils.pref.getInt("bgm_songID", 0));
    }

    /**
     * File names in the adapter's current order.
     */
    private static List<String> names(FileListAdapter files) {
        return files.getData().stream().map(EssFile::getName).toList();
    }

    /** The player takes 10 ms to prepare a song (MediaInfo above). */
    private static void prepare() {
        // 50 ms covers the 10 ms preparation with margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Up to 500 rounds of idling plus a 10 ms real sleep, about 5 s. The final assert fails the
     * test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
