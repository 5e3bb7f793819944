/*
 * Checks that leaving the timeline after a change writes a local backup and prunes the backup
 * folder, with a free user passing through the ad dialog. Fifteen old backups are seeded, an entry
 * is written through the editor, and the result is fed back to the main activity. Back then opens
 * the ad dialog, whose exit button appears only after waiting. Exiting must finish the activity
 * and leave 15 backups: the oldest removed and a newly dated one added.
 */
package com.zenreno.tagndiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.are.AREditText;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Leaving the timeline after a change backs the database up locally; free users pass the ad dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExitBackupTest {

    @Test
    public void aFreeUserExitsThroughTheAdDialogAndANewBackupIsKept() throws Exception {
        File backup = new File(PathUtils.DIRECTORY_BACKUP);
        // Seeds 15 empty files named tagndiary.20200101000010 through tagndiary.20200101000024,
        // each with a 14-digit suffix.
        for (int i = 10; i < 25; i++) assertTrue(new File(backup, "tagndiary.202001010000" + i).createNewFile());
        TagNDiaryActivity main = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();

        // A change: a new entry written from the add button.
        tap(main.findViewById(R.id.floating_btn));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        TagNAddActivity entry = Robolectric.buildActivity(TagNAddActivity.class, started.intent).setup().get();
        // The page tagged 0_editor holds its blocks in child 0. Block 1 is the first text block,
        // because block 0 is the entry's head.
        ViewGroup blocks = (ViewGroup) ((ViewGroup) entry.findViewById(R.id.deco_pager).findViewWithTag("0_editor")).getChildAt(0);
        ((AREditText) blocks.getChildAt(1)).append("Went home");
        // toolbar_action_01 saves the entry, and back then finishes the editor with its result.
        tap(entry.findViewById(R.id.toolbar_action_01));
        entry.getOnBackPressedDispatcher().onBackPressed();
        // The editor's result code and intent are passed to main by hand, because separately built
        // activities do not exchange results.
        shadowOf(main).receiveResult(started.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());

        // Back on the timeline: the ad dialog, whose exit shows once the ad fails or the wait ends.
        main.getOnBackPressedDispatcher().onBackPressed();
        Dialog ad = ShadowDialog.getLatestDialog();
        View exit = ad.findViewById(R.id.positive);
        assertEquals(View.INVISIBLE, exit.getVisibility());
        assertFalse(main.isFinishing());
        // Five seconds of looper time is enough for the exit button to appear, whether the ad
        // fails or the wait runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();

        assertTrue(main.isFinishing());
        List<String> names = Arrays.asList(backup.list());
        // 15 seeded plus 1 new, minus the oldest (…10), leaves 15.
        assertEquals(15, names.size());
        assertFalse(names.contains("tagndiary.20200101000010"));
        // The new name has 14 digits starting with 20 but not with 2020, so it is not one of the
        // seeded files.
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.matches("tagndiary\\.20[2-9]\\d{11}") && !n.startsWith("tagndiary.2020")));
    }

    /**
     * Waits until Utils.clickInterval() allows a click, advancing the main looper one second per
     * try for at most 600 tries. One more second passes before the click, and the looper is idled
     * afterwards so the click's posted work runs.
     */
    private static void tap(View view) {
        for (int i = 0; i < 600 && !Utils.clickInterval(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
