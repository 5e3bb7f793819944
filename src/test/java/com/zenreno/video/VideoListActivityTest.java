/*
 * Checks that the video gallery lists one row per entry with a video and that tapping a video
 * opens the full-screen viewer. Entries and their files are seeded first, then the activity is
 * built and the started intent is read from the activity's shadow.
 */
package com.zenreno.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.photo.PhotoFullScreenActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The video gallery (nav_video → VideoListActivity, request 113). */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Test
    public void showsTheEntriesVideosAndOpensOneInTheViewer() throws Exception {
        Entries.add("2024-03-05 10:00", "\u3014vid\u3015v1.mp4", "", "");
        Entries.add("2024-02-01 10:00", "\u3014vid\u3015v2.mp4", "", "");
        // Each name gets an .mp4 in the video directory and a .jpg of the same name in the image
        // directory.
        for (String name : new String[]{"v1", "v2"}) {
            Entries.file(PathUtils.DIRECTORY_VIDEO + name + ".mp4");
            Entries.file(PathUtils.DIRECTORY_IMAGE + name + ".jpg");
        }

        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.videoList);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 must be the older February entry, because the intent has to carry v2, and the
        // viewer receives just that one video at position 0.
        Entries.cell(list, 1, R.id.list_recycler, 0).findViewById(R.id.list_video).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoFullScreenActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("position", -1));
        assertEquals(List.of("\u3014vid\u3015v2.mp4"), viewer.getStringArrayListExtra("photoArray"));
    }
}
