/*
 * Exercises the memo and tag tables through TagNDBHelper, reached as Utils.db. The first test
 * takes one memo through create, read, update, trashing, restoring, tag search and deletion, with
 * a second memo kept as a control. The second test stores two tags with positions, renames one
 * inside a memo's tag string and deletes the other. The helpers memo and tag build rows, and ids
 * turns a result list into its ids so one assertion checks both membership and order.
 */
package com.zenreno.sqlite.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagNDBHelperTest {

    /**
     * The note appears twice, as the plain note and inside the html body, and created and edited
     * share one stamp. The tag argument is the stored tag string, in which each name sits between
     * separator characters.
     */
    private static Memo memo(String note, String tag, String edited) {
        Memo memo = new Memo();
        memo.setTitle("");
        memo.setHtml("\u3014txt\u3015<p>" + note + "</p>");
        memo.setNote(note);
        memo.setCreated(edited);
        memo.setEdited(edited);
        memo.setReminder("");
        memo.setTag(tag);
        memo.setBgColor("FFFFFF\u2015pattern_00c");
        return memo;
    }

    @Test
    public void memosAreCreatedReadUpdatedTrashedRestoredAndDeleted() {
        TagNDBHelper db = Utils.db;
        // CreateMemo returns a long row id. The casts assume the id fits in an int, because
        // getMemo and Memo.getId work with ints.
        int first = (int) db.CreateMemo(memo("walk in the park", "\u2015park\u2015art\u2015", "2026-12-01 10:00"));
        int second = (int) db.CreateMemo(memo("party night", "\u2015party\u2015", "2026-12-02 21:00"));

        Memo read = db.getMemo(first);
        assertEquals("walk in the park", read.getNote());
        assertEquals("\u2015park\u2015art\u2015", read.getTag());
        // A count of two holds only if the table had no memos when the test began.
        assertEquals(2, db.getAllMemoCount());

        read.setNote("walk in the rain");
        db.updateMemo(read);
        assertEquals("walk in the rain", db.getMemo(first).getNote());

        // Trashing is an ordinary update of the trashed field. After it, getAllMemoList(0) leaves
        // this memo out and getAllMemoTrashed lists only this memo.
        read.setTrashed(1);
        db.updateMemo(read);
        assertEquals(List.of(second), ids(db.getAllMemoList(0)));
        assertEquals(List.of(first), ids(db.getAllMemoTrashed()));
        read.setTrashed(0);
        db.updateMemo(read);
        assertEquals(2, db.getAllMemoList(0).size());

        // whole tags only: "art" must not match "party"
        assertEquals(List.of(first), ids(db.fetchAllMemoByTags(new ArrayList<>(List.of("art")), " OR ", 0)));
        // With OR, each tag matches one memo, so both memos are returned. With AND, no memo
        // carries both tags, so the result is empty.
        assertEquals(2, db.fetchAllMemoByTags(new ArrayList<>(List.of("art", "party")), " OR ", 0).size());
        assertTrue(db.fetchAllMemoByTags(new ArrayList<>(List.of("art", "party")), " AND ", 0).isEmpty());

        // After deleteMemo, getMemo returns null for that id rather than throwing.
        db.deleteMemo(read);
        assertNull(db.getMemo(first));
        assertEquals(List.of(second), ids(db.getAllMemoList(0)));
    }

    @Test
    public void tagsAreStoredInOrderRenamedInMemosAndDeleted() {
        TagNDBHelper db = Utils.db;
        Tag work = tag("work", "2196F3", 1);
        Tag home = tag("home", "F54D40", 0);
        work.setId((int) db.CreateTag(work));
        home.setId((int) db.CreateTag(home));
        int memoId = (int) db.CreateMemo(memo("plan", "\u2015work\u2015", "2026-12-03 09:00"));

        // The names come back ordered by position, so home (position 0) comes before work
        // (position 1) even though it was created second.
        assertEquals(List.of("home", "work"), db.getAllTagNamePos());
        assertTrue(db.isExistingTags("work"));

        // replaceTagName changes only the wrapped name inside memo tag strings. updateTag renames
        // the tag row itself, and getTagByName("job") needs that second step.
        db.replaceTagName("\u2015work\u2015", "\u2015job\u2015");
        work.setName("job");
        db.updateTag(work);
        assertEquals("\u2015job\u2015", db.getMemo(memoId).getTag());
        assertEquals("2196F3", db.getTagByName("job").getColor());

        db.deleteTag(home);
        assertEquals(1, db.getAllTagCount());
        assertEquals("job", db.getAllTag().get(0).getName());
    }

    private static Tag tag(String name, String color, int position) {
        Tag tag = new Tag();
        tag.setName(name);
        tag.setColor(color);
        tag.setImage("");
        tag.setPosition(position);
        return tag;
    }

    /**
     * The loop keeps the list's order, so comparing with List.of also checks order.
     */
    private static List<Integer> ids(List<Memo> memos) {
        List<Integer> ids = new ArrayList<>();
        for (Memo m : memos) ids.add(m.getId());
        return ids;
    }
}
