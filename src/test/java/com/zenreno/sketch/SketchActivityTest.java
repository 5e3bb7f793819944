/*
 * Exercises the drawing editor and then the crop screen. A down, move and up sequence draws one
 * stroke, and undo and redo move it away and back while the buttons enable and disable. Saving
 * writes a PNG to the image folder and returns its name, which is then passed to CropActivity.
 * Dragging the crop frame's corner to the view centre must give an image half as wide and half as
 * high. A second test saves with no strokes and expects a cancel and no new file.
 */
package com.zenreno.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenreno.photo.CropActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SketchActivityTest {

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal because each event is sent on its own; the last
        // argument is the meta state.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // recycle returns the event to the shared pool, so it must not be touched after dispatch.
        e.recycle();
    }

    private static SketchActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SketchActivity.class).putExtra("mode", 1);
        // The editor starts in mode 1 and is fully created, started and resumed before its views
        // are read.
        return Robolectric.buildActivity(SketchActivity.class, intent).setup().get();
    }

    @Test
    public void strokesUndoRedoAndSaveADrawingThatTheCropScreenCrops() {
        SketchActivity activity = start();
        SketchView sketch = activity.findViewById(R.id.sketchView);
        View undo = activity.findViewById(R.id.btn_undo), redo = activity.findViewById(R.id.btn_redo);
        assertFalse(undo.isEnabled());

        touch(sketch, MotionEvent.ACTION_DOWN, 20, 20);
        touch(sketch, MotionEvent.ACTION_MOVE, 60, 50);
        touch(sketch, MotionEvent.ACTION_UP, 90, 70);
        assertEquals(1, sketch.getPaths().size());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        assertTrue(sketch.getPaths().isEmpty());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(1, sketch.getPaths().size());

        activity.findViewById(R.id.drawing_save).performClick();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String saveName = shadow.getResultIntent().getStringExtra("saveName");
        // The returned name must be fourteen digits followed by "_s.png".
        assertTrue(saveName, saveName.matches("\\d{14}_s\\.png"));
        File drawing = new File(PathUtils.DIRECTORY_IMAGE + saveName);
        assertTrue(drawing.length() > 0);

        // The editor sends the drawing on to the crop screen (request 3001).
        Intent crop = new Intent(activity, CropActivity.class)
                .putExtra("imageName", saveName).putExtra("index", 3).putExtra("mode", 2);
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        View cropView = ((android.view.ViewGroup) cropActivity.findViewById(R.id.crop_container)).getChildAt(0);
        // Drags the frame's bottom-right corner (on the fitted image) to the middle.
        BitmapFactory.Options src = bounds(drawing);
        // The image is fitted into the view at scale min(w/width, h/height) and centred. For a
        // 1000 by 800 view and a 500 by 500 drawing, the scale is 1.6 and the image covers 800 by
        // 800 from x 100. Its bottom-right corner is then at (900, 800).
        float w = cropView.getWidth(), h = cropView.getHeight(), scale = Math.min(w / src.outWidth, h / src.outHeight);
        touch(cropView, MotionEvent.ACTION_DOWN, (w + src.outWidth * scale) / 2, (h + src.outHeight * scale) / 2);
        touch(cropView, MotionEvent.ACTION_MOVE, w / 2, h / 2);
        // Moving that corner to (500, 400) leaves a frame of 400 by 400 view pixels, which is 250
        // by 250 image pixels, half the drawing. This holds only if the frame starts over the
        // whole fitted image.
        touch(cropView, MotionEvent.ACTION_UP, w / 2, h / 2);
        cropActivity.findViewById(R.id.crop_done).performClick();

        Intent result = shadowOf(cropActivity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        // The crop screen must hand back the mode and index it was given, 2 and 3.
        assertEquals(2, result.getIntExtra("mode", 0));
        assertEquals(3, result.getIntExtra("index", 0));
        String cropName = result.getStringExtra("saveName");
        assertTrue(cropName, cropName.endsWith("_c_s.png"));
        BitmapFactory.Options out = bounds(new File(PathUtils.DIRECTORY_IMAGE + cropName));
        // A tolerance of two pixels absorbs rounding from the float scale.
        assertEquals(src.outWidth / 2, out.outWidth, 2);
        assertEquals(src.outHeight / 2, out.outHeight, 2);
    }

    private static BitmapFactory.Options bounds(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o;
    }

    @Test
    public void savingWithoutAStrokeAddsNothing() {
        // The folder is counted before the editor opens, so a file written by the save would raise
        // the count.
        int before = new File(PathUtils.DIRECTORY_IMAGE).list().length;
        SketchActivity activity = start();
        activity.findViewById(R.id.drawing_save).performClick();

        assertTrue(activity.isFinishing());
        // With no strokes, saving still finishes the activity, but with RESULT_CANCELED instead of
        // RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(before, new File(PathUtils.DIRECTORY_IMAGE).list().length);
    }
}
