/*
 * Covers the drawer's audio and file lists, built from one stored entry with a 〔rec〕 and a 〔fil〕
 * block naming a small clip and a PDF written to the app folders. AudioListActivity shows the clip
 * in the inner list of its single row; play creates one MediaPlayer that starts once prepared.
 * FileListActivity shows plan.pdf, and a tap starts an ACTION_VIEW intent with a FileProvider URI
 * and read permission, aimed at a viewer registered on the package manager.
 */
package com.zenreno.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.audio.AudioListActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/** The drawer's audio and file lists; a clip plays in its row, a file opens in a viewer app. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentListsTest {

    /**
     * Creates the folder if needed and writes four bytes, so the file exists with a non-zero
     * length.
     */
    private static File write(String dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }

    /** The inner list's first item, once the screen is laid out. */
    private static RecyclerView firstRowList(Activity activity, int listId, int innerId) {
        // One second of looper time lets the lists lay out; the outer list must hold exactly one
        // item, whose inner list is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(listId);
        assertEquals(1, list.getAdapter().getItemCount());
        return list.getChildAt(0).findViewById(innerId);
    }

    @Test
    public void listsClipsAndFilesThenPlaysAndOpensThem() throws Exception {
        File clip = write(PathUtils.DIRECTORY_AUDIO, "rec_20240315102000.wav");
        File pdf = write(PathUtils.DIRECTORY_FILE, "plan.pdf");
        // The player shadow reports a 1000 ms clip with no preparation delay for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Memo memo = new Memo();
        memo.setHtml("\u3014txt\u3015<p dir=\"ltr\">Trip</p>\n\u3014\u2235\u3015\u3014rec\u3015" + clip.getName()
                + "\u3014\u2235\u3015\u3014fil\u3015" + pdf.getName());
        memo.setEdited("2024-03-15 10:20");
        memo.setCreated("2024-03-15 10:20");
        memo.setTag("");
        memo.setBgColor("color_00c\u2015pattern_00c");
        Utils.db.CreateMemo(memo);

        // Audio: the clip's row plays in place
        ArrayList<MediaPlayer> players = new ArrayList<>();
        // Every player created during the test is collected, so the count after the tap shows
        // exactly one was made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioListActivity audio = Robolectric.buildActivity(AudioListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioListActivity.class)).setup().get();
        RecyclerView clips = firstRowList(audio, R.id.audioList, R.id.list_audio);
        clips.getChildAt(0).findViewById(R.id.audio_play).performClick();
        assertEquals(1, players.size());
        // Prepared, then started from the prepared callback
        for (int i = 0; i < 20 && !players.get(0).isPlaying(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(players.get(0).isPlaying());

        // Files: the PDF opens in a viewer app through the FileProvider
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Open");
        // The filter matches ACTION_VIEW, the default category and the PDF type, so the view
        // intent resolves to the registered activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class)).setup().get();
        RecyclerView row = firstRowList(files, R.id.fileList, R.id.list_recycler);
        assertEquals("plan.pdf", ((TextView) row.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
        // Tapping the row starts the viewer intent, which the shadow records as the next started
        // activity.
        row.getChildAt(0).performClick();
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.zenreno.tagndiary.fileprovider", view.getData().getAuthority());
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
