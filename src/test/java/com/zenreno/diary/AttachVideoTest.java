/*
 * Attaches one video to a new entry and checks its playback and its copy on save. A 3000-byte clip
 * is registered in the fake MediaStore and picked in a MediaPickerActivity built from the editor's
 * intent. The picker's own result code and intent are handed back, and the test waits for the
 * 〔vid〕 block. The block's player is run twice against ShadowMediaPlayer, then the entry is saved
 * and the copy in PathUtils.DIRECTORY_VIDEO is compared with the clip.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.lib.FakeMediaStore;
import com.zenreno.lib.jzvd.JZVideoPlayer;
import com.zenreno.lib.jzvd.JZVideoPlayerStandard;
import com.zenreno.lib.mediapicker.home.MediaPickerActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** A video picked in MediaPickerActivity is copied into video/ when the entry is saved. */
@RunWith(RobolectricTestRunner.class)
public class AttachVideoTest {

    @Test
    public void pickedVideoIsCopiedOnSave() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        FakeMediaStore.install();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        byte[] bytes = new byte[3000];
        // A single non-zero byte at index 7 makes the final comparison check content, not just
        // length.
        bytes[7] = 42;
        Files.write(clip.toPath(), bytes);
        ContentValues v = new ContentValues();
        // The row's duration is 65000 ms, while playback below uses the 1000 ms the shadow player
        // is given.
        v.put("duration", 65000);
        v.put("_data", clip.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);

        TagNAddActivity activity = EntryScreen.open(0, 0);
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_02));
        EntryScreen.tap(activity.findViewById(R.id.menu_item_02));
        EntryScreen.idle(1);

        // The picker as the editor starts it: pick the video and confirm
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, started.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.video_grid);
        // The grid fills after the picker loads the store, so the test waits until position 0 is
        // bound.
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.toolbar_action_01).performClick();
        // Unlike the photo test, the picker's own result code is forwarded rather than a fixed
        // RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitFor(() -> EntryScreen.blocks(activity).findViewWithTag("\u3014vid\u3015") != null);
        View block = EntryScreen.blocks(activity).findViewWithTag("\u3014vid\u3015");
        JZVideoPlayerStandard player = block.findViewById(R.id.videoPlayer);
        // This name is later looked up both in the saved HTML and in DIRECTORY_VIDEO.
        String name = player.getVideoName();

        // It plays to its end; the next play starts again from the beginning
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.getCurrentUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The media info registered for the player's URL gives a 1000 ms duration and no
        // preparation delay. In the first round the looper is idled 2000 ms, past the end, so the
        // player should be in STATE_AUTO_COMPLETE. In the second round it is idled only 500 ms and
        // should be STATE_PLAYING again.
        for (int state : new int[]{JZVideoPlayer.STATE_AUTO_COMPLETE, JZVideoPlayer.STATE_PLAYING}) {
            player.findViewById(R.id.jz_start).performClick();
            TextureView texture = (TextureView) ((ViewGroup) player.findViewById(R.id.jz_surface_container)).getChildAt(0);
            // No real surface is created in the test, so the listener is called directly with a
            // 1×1 texture to let playback proceed.
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(state == JZVideoPlayer.STATE_PLAYING ? 500 : 2000));
            assertEquals(state, player.state);
        }
        JZVideoPlayer.releaseAllVideos();

        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));
        // The test waits until a memo row exists before reading it.
        waitFor(() -> !Utils.db.getAllMemoList(0).isEmpty());
        Memo memo = Utils.db.getAllMemoList(0).get(0);
        assertTrue(memo.getHtml(), memo.getHtml().contains("\u3014vid\u3015" + name));
        // The copy under the block's name must match the clip byte for byte.
        assertArrayEquals(bytes, Files.readAllBytes(new File(PathUtils.DIRECTORY_VIDEO, name).toPath()));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            EntryScreen.idle(0);
            Thread.sleep(10);
        }
        // Same polling as in the photo test, up to 300 rounds of 10 ms, with "timed out" as the
        // failure message.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
