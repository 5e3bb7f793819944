/*
 * Drives the YouTube sheet of a new entry from start to finish, with Wi-Fi reported on the device.
 * The second toolbar action and third menu item open the sheet, whose URL field reads the
 * clipboard when tapped. Plain text keeps the sheet open with a toast. A youtu.be link closes it
 * and adds a 〔you〕 block whose card holds the video id, and saving writes the marker plus the full
 * link into the html.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import com.zenreno.lib.richeditor.DataCardView;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A YouTube URL from the clipboard becomes a 〔you〕 block. */
@RunWith(RobolectricTestRunner.class)
public class EmbedYoutubeTest {

    @Test
    public void pastesAYoutubeUrlFromTheClipboard() {
        TagNAddActivity activity = EntryScreen.open(0, 0);
        // The device is on Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The capabilities are attached to the network the shadow reports as active, so lookups of
        // the active network's capabilities report Wi-Fi.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_02));
        EntryScreen.tap(activity.findViewById(R.id.menu_item_03));
        // One second of looper time lets the sheet finish showing before getLatestDialog picks it
        // up.
        EntryScreen.idle(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View input = sheet.findViewById(R.id.youtube_url);

        // Text with no link is refused: the toast diary_62 appears and the sheet stays up for
        // another try.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "a recipe for soup"));
        EntryScreen.tap(input);
        assertEquals(activity.getString(R.string.diary_62), Toasts.latest());
        assertTrue(sheet.isShowing());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://youtu.be/dQw4w9WgXcQ?t=5"));
        EntryScreen.tap(input);
        assertFalse(sheet.isShowing());
        View block = EntryScreen.blocks(activity).findViewWithTag("\u3014you\u3015");
        // The id is the path segment of the short link; the ?t=5 query is not part of it.
        assertEquals("dQw4w9WgXcQ", ((DataCardView) block.findViewById(R.id.youtube_cardView)).getVideoId());

        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));
        String html = Utils.db.getAllMemoList(0).get(0).getHtml();
        // The stored html keeps the link as pasted, query included; passing html as the message
        // prints it when the check fails.
        assertTrue(html, html.contains("\u3014you\u3015https://youtu.be/dQw4w9WgXcQ?t=5"));
    }
}
