package com.zenreno.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenreno.sqlite.helper.TagNDBHelper;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbExportRestoreTest {

    static Memo memo(String note) {
        Memo memo = new Memo();
        memo.setTitle("");
        memo.setHtml("<p>" + note + "</p>");
        memo.setNote(note);
        memo.setCreated("2026-12-01 10:00");
        memo.setEdited("2026-12-01 10:00");
        memo.setReminder("");
        memo.setTag("");
        memo.setBgColor("FFFFFF\u2015pattern_00c");
        return memo;
    }

    @Test
    public void restoreBringsBackTheDatabaseAsExported() throws Exception {
        long before = Utils.db.CreateMemo(memo("before the export"));
        assertTrue(DbExportRestore.exportDb());

        long after = Utils.db.CreateMemo(memo("after the export"));
        Utils.db.deleteMemo(Utils.db.getMemo(before));
        assertEquals(1, Utils.db.getAllMemoCount());

        assertTrue(DbExportRestore.restoreDb());
        Utils.db = TagNDBHelper.reInstance(RuntimeEnvironment.getApplication());
        assertEquals("before the export", Utils.db.getMemo(before).getNote());
        assertNull(Utils.db.getMemo(after));
        assertEquals(1, Utils.db.getAllMemoCount());
    }
}
