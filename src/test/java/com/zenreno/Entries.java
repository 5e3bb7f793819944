package com.zenreno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.sqlite.table.Memo;
import com.zenreno.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Entries stored as the editor stores them, and taps on the list screens. */
public class Entries {

    public static Memo add(String edited, String html, String note, String tag) {
        Memo memo = new Memo();
        memo.setCreated(edited);
        memo.setEdited(edited);
        memo.setTitle("");
        memo.setHtml(html);
        memo.setNote(note);
        memo.setReminder("");
        memo.setTag(tag);
        memo.setBgColor(Utils.COLOR_00C + "\u2015" + Utils.PATTERN_00C);
        memo.setId((int) Utils.db.CreateMemo(memo));
        return memo;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps once the app's double-tap guard (Utils.clickInterval) lets a tap through. */
    public static void tap(View view) {
        // The guard's last tap time is static: it may be ahead of this test's fresh clock.
        for (int i = 0; i < 600 && !Utils.clickInterval(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    public static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The index-th picture of a gallery row's own grid. */
    public static View cell(RecyclerView list, int row, int gridId, int index) {
        RecyclerView grid = row(list, row).findViewById(gridId);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 1000, grid.getMeasuredHeight());
        return grid.findViewHolderForAdapterPosition(index).itemView;
    }

    /** A file of a few bytes at the path. */
    public static void file(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
