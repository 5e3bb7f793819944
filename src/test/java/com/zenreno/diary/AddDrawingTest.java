/*
 * Robolectric test that follows a drawing from the editor's menu through SketchActivity and
 * CropActivity into a saved entry. Each child activity is built from the intent the editor started
 * and driven by its own buttons. Its result is then handed back with receiveResult, after which
 * the editor starts the next step. touch sends single motion events to the sketch canvas.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenreno.lib.richeditor.DataImageView;
import com.zenreno.photo.CropActivity;
import com.zenreno.sketch.SketchActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The editor's drawing menu → sketch → crop → a drawing block. */
@RunWith(RobolectricTestRunner.class)
public class AddDrawingTest {

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, and the event is recycled once it has been
        // dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aDrawingIsCroppedIntoADrawingBlock() {
        TagNAddActivity activity = EntryScreen.open(0, 0);
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_02));
        EntryScreen.tap(activity.findViewById(R.id.menu_item_05));
        EntryScreen.idle(1);

        // The menu item opens the sketch screen with request code 3004.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3004, started.requestCode);
        SketchActivity sketch = Robolectric.buildActivity(SketchActivity.class, started.intent).setup().get();
        View canvas = sketch.findViewById(R.id.sketchView);
        // One stroke of down, move and up, so the canvas holds a drawing when it is saved.
        touch(canvas, MotionEvent.ACTION_DOWN, 20, 20);
        touch(canvas, MotionEvent.ACTION_MOVE, 60, 50);
        touch(canvas, MotionEvent.ACTION_UP, 90, 70);
        sketch.findViewById(R.id.drawing_save).performClick();
        // Handing the sketch's result to the editor is what makes it start the crop screen with
        // request 3001.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(sketch).getResultIntent());

        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3001, started.requestCode);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
        // Finishes the crop without changing the crop area.
        crop.findViewById(R.id.crop_done).performClick();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // The drawing is inserted as block 1, after the block at index 0.
        View block = EntryScreen.blocks(activity).getChildAt(1);
        String name = ((DataImageView) block.findViewById(R.id.editor_imageView)).getImageName();
        assertTrue(name, name.endsWith("_s.png"));
        // The cropped drawing is written to the image folder under the name the block holds, and
        // the file is not empty.
        assertTrue(new File(PathUtils.DIRECTORY_IMAGE + name).length() > 0);

        // Saving stores the drawing in the entry's html as the 〔dwg〕 marker followed by the file
        // name.
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));
        Memo memo = Utils.db.getAllMemoList(0).get(0);
        assertTrue(memo.getHtml(), memo.getHtml().contains("\u3014dwg\u3015" + name));
    }
}
