/*
 * Sends ACTION_SEND intents straight to TagNShareActivity, saves each one, and checks the stored
 * entries. It also checks the SHARED_MEMO flag, which links the share activity to the paused
 * timeline. A share sets the flag, and resuming the timeline reloads the list and clears it. Text,
 * a picture and a subject alone are each turned into an entry.
 */
package com.zenreno.tagndiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.diary.TagNShareActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Another app shares text or a picture; a new entry is saved and the open timeline shows it on resume. */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    static TagNShareActivity share(Intent intent) throws InterruptedException {
        // setClass sends the intent directly to the share activity, whatever its action and type.
        intent.setClass(RuntimeEnvironment.getApplication(), TagNShareActivity.class);
        TagNShareActivity activity = Robolectric.buildActivity(TagNShareActivity.class, intent).setup().get();
        // A shared picture is resized in the background while the loading view shows
        View loading = activity.findViewById(R.id.deco_loading);
        // Polls up to 300 times, with a 10 ms real sleep each time, until the loading view is no
        // longer visible. A text share never shows it, so the loop ends at once.
        for (int i = 0; i < 300 && loading.getVisibility() == View.VISIBLE; i++) {
            Entries.idle();
            Thread.sleep(10);
        }
        // toolbar_action_01 saves the entry, and the activity must then be finishing.
        Entries.tap(activity.findViewById(R.id.toolbar_action_01));
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void sharedTextAndPictureBecomeNewEntries() throws Exception {
        ActivityController<TagNDiaryActivity> main = Robolectric.buildActivity(TagNDiaryActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.memoList);
        assertEquals(0, list.getAdapter().getItemCount());
        // The timeline is paused, so the shares arrive while it is in the background and are only
        // picked up on resume.
        main.pause();

        share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Recipe").putExtra(Intent.EXTRA_TEXT, "Bake for 20 minutes"));
        ArrayList<Memo> memos = Utils.db.getAllMemoList(0);
        assertEquals(1, memos.size());
        // The subject and the text are joined with a newline to make the note.
        assertEquals("Recipe\nBake for 20 minutes", memos.get(0).getNote());
        assertTrue(Utils.pref.getBoolean("SHARED_MEMO", false));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
        // Index 0 is the entry just shared; the final check relies on this ordering too.
        Memo picture = Utils.db.getAllMemoList(0).get(0);
        assertTrue(picture.getHtml(), picture.getHtml().startsWith("\u3014img\u3015"));
        String name = picture.getHtml().substring(5).split("\u3014")[0].split("\u2015")[0];
        assertTrue(name, new File(PathUtils.DIRECTORY_IMAGE + name).length() > 0);

        // Resuming makes the timeline see the flag, reload both entries and reset the flag to
        // false.
        main.resume();
        Entries.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(Utils.pref.getBoolean("SHARED_MEMO", true));

        // A subject alone becomes the note as it is
        share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Beach"));
        assertEquals("Beach", Utils.db.getAllMemoList(0).get(0).getNote());
    }
}
