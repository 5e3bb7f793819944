/*
 * Checks read mode's share action. A helper stores an entry, makes it the only item in
 * Utils.mMemoArray, opens it read-only and presses toolbar_action_05, which starts a chooser in
 * this mode. The test writes two image files, then expects one ACTION_SEND_MULTIPLE carrying the
 * entry's text and one FileProvider URI for each 〔img〕 block, in block order.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Read mode's share sends the entry's text and photos. */
@RunWith(RobolectricTestRunner.class)
public class ShareEntryTest {

    private static Intent share(String html) {
        Memo memo = new Memo();
        memo.setHtml(html);
        memo.setEdited("2024-06-01 08:00");
        memo.setCreated("2024-06-01 08:00");
        memo.setTag("");
        memo.setBgColor("color_00c\u2015pattern_00c");
        memo.setId((int) Utils.db.CreateMemo(memo));
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(memo));

        TagNAddActivity activity = EntryScreen.open(1, 0);
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_05));
        // The chooser wraps the send intent in EXTRA_INTENT, which is what the helper returns.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sendsTextAndPhotosThroughTheFileProvider() throws Exception {
        for (String name : Arrays.asList("a.jpg", "b.jpg")) {
            File file = new File(PathUtils.DIRECTORY_IMAGE, name);
            // The image folder may not exist yet; three bytes are enough for a file to be shared.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        Intent send = share("\u3014txt\u3015<p dir=\"ltr\">Picnic</p>\n\u3014\u2235\u3015\u3014img\u3015a.jpg"
                + "\u3014\u2235\u3015\u3014img\u3015b.jpg");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        // The text block's markup is stripped, leaving only Picnic.
        assertEquals("Picnic", send.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.zenreno.tagndiary.fileprovider", uris.get(0).getAuthority());
        // The second URI points at b.jpg, matching the second image block.
        assertEquals("b.jpg", uris.get(1).getLastPathSegment());
    }
}
