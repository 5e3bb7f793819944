package com.zenreno.diary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenreno.lib.richeditor.RichTextEditor;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The entry screen as the app starts it, and taps on it. */
class EntryScreen {

    static TagNAddActivity open(int mode, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagNAddActivity.class);
        intent.putExtra("memo_mode", mode);
        intent.putExtra("position", position);
        return Robolectric.buildActivity(TagNAddActivity.class, intent).setup().get();
    }

    /** Taps once the app's double-tap guard (Utils.clickInterval) lets a tap through. */
    static void tap(View view) {
        for (int i = 0; i < 600 && !Utils.clickInterval(); i++) idle(1);
        idle(1);
        view.performClick();
        idle(0);
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The blocks of the shown page's editor; block 0 is the entry's head. */
    static ViewGroup blocks(TagNAddActivity activity) {
        RichTextEditor editor = activity.rPager.findViewWithTag(activity.rPager.getCurrentItem() + "_editor");
        return (ViewGroup) editor.getChildAt(0);
    }
}
