/*
 * Checks that the YouTube gallery stays empty without Wi-Fi. Once Wi-Fi is reported, it must list
 * the entry's video and open it in the full-screen viewer, and with jump mode on it must open the
 * entry instead. A second activity is built after the network is changed, since the first one was
 * set up offline.
 */
package com.zenreno.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.photo.PhotoFullScreenActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

/** The YouTube gallery (nav_youtube → YoutubeListActivity, request 113). */
@RunWith(RobolectricTestRunner.class)
public class YoutubeListActivityTest {

    @Test
    public void listsTheEntriesVideosOnWifiAndOpensThem() throws Exception {
        // The video id after v= matches the thumbnail file name seeded below.
        String you = "\u3014you\u3015https://www.youtube.com/watch?v=dQw4w9WgXcQ";
        Entries.add("2024-03-05 10:00", you, "", "");
        Entries.file(PathUtils.DIRECTORY_YOUTUBE + "dQw4w9WgXcQ.jpg");

        // Without Wi-Fi (and mobile data not allowed) the list is left empty
        YoutubeListActivity offline = Robolectric.buildActivity(YoutubeListActivity.class).setup().get();
        assertTrue(offline.findViewById(R.id.youtube_empty).isShown());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capabilities object has no transport, so adding TRANSPORT_WIFI and attaching it
        // to the active network makes that network report Wi-Fi.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        YoutubeListActivity activity = Robolectric.buildActivity(YoutubeListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.youtubeList);
        assertEquals(1, list.getAdapter().getItemCount());
        Entries.cell(list, 0, R.id.list_recycler, 0).findViewById(R.id.list_video).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoFullScreenActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the entry's whole text, marker included, as its only item.
        assertEquals(List.of(you), player.getStringArrayListExtra("photoArray"));

        // With "jump" on, the entry opens instead
        activity.findViewById(R.id.toolbar_jump).performClick();
        Entries.cell(list, 0, R.id.list_recycler, 0).findViewById(R.id.list_video).performClick();
        // getNextStartedActivity removes the intent it returns, so this reads the intent started
        // by the second click, not the player's.
        assertEquals(TagNAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
