/*
 * Records real audio through the editor's recorder dialog, opened by the second toolbar action and
 * fourth menu item. The record button starts a background thread writing a .wav file, and the
 * chosen button either inserts a 〔rec〕 block or drops the clip. The inserted block plays through a
 * shadow player that reports a 3 s clip, and saving stores the file name after the marker.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;

import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The editor's audio menu records a clip into the entry. */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {

    /**
     * The idle lets the dialog show before it is fetched as the latest one.
     */
    private static Dialog openRecorder(TagNAddActivity activity) {
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_02));
        EntryScreen.tap(activity.findViewById(R.id.menu_item_04));
        EntryScreen.idle(1);
        return ShadowDialog.getLatestDialog();
    }

    private static void record(Dialog recorder, int button) throws InterruptedException {
        recorder.findViewById(R.id.btnRecord).performClick();
        // The recording thread writes in the background: wait until audio lies beyond the header.
        File[] files = new File[0];
        // Polls real time, not looper time, for up to 500 × 10 ms = 5 s, until the first file in
        // the audio folder is longer than the 44 bytes of a standard WAV header.
        for (int i = 0; i < 500 && (files.length == 0 || files[0].length() <= 44); i++) {
            Thread.sleep(10);
            files = new File(PathUtils.DIRECTORY_AUDIO).listFiles();
        }
        // Two seconds of looper time pass before the button is tapped.
        EntryScreen.idle(2);
        EntryScreen.tap(recorder.findViewById(button));
    }

    @Test
    public void recordsAWavFileIntoARecBlockThatPlays() throws Exception {
        // The RECORD_AUDIO permission is granted on the application shadow before the screen
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TagNAddActivity activity = EntryScreen.open(0, 0);

        record(openRecorder(activity), R.id.positive);

        View block = EntryScreen.blocks(activity).getChildAt(1);
        // The recording becomes block 1, right after the head block.
        assertEquals("\u3014rec\u3015", block.getTag());
        String name = new File(PathUtils.DIRECTORY_AUDIO).list()[0];
        // Names are rec_, 14 digits and .wav.
        assertTrue(name, name.matches("rec_\\d{14}\\.wav"));
        assertTrue(new File(PathUtils.DIRECTORY_AUDIO, name).length() > 44);

        // The device's player knows the clip as 3 s long and reports it prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PathUtils.DIRECTORY_AUDIO + name),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures the player the block builds when play is clicked.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        block.findViewById(R.id.audio_play).performClick();
        // Firing the prepared callback by hand starts playback and sets the seek bar's maximum to
        // the 3000 ms duration.
        shadowOf(player[0]).invokePreparedListener();
        assertTrue(player[0].isPlaying());
        assertEquals(3000, ((SeekBar) block.findViewById(R.id.audio_seekBar)).getMax());

        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));
        Memo memo = Utils.db.getAllMemoList(0).get(0);
        assertTrue(memo.getHtml(), memo.getHtml().contains("\u3014rec\u3015" + name));
    }

    @Test
    public void cancellingInsertsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TagNAddActivity activity = EntryScreen.open(0, 0);
        int before = EntryScreen.blocks(activity).getChildCount();

        record(openRecorder(activity), R.id.negative);

        // The negative button leaves the block count as it was before recording.
        assertEquals(before, EntryScreen.blocks(activity).getChildCount());
    }
}
