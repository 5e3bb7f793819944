/*
 * Decodes the named image, shows it in a CropView, and on Done saves the cropped pixels to a new
 * file whose name is returned in the result intent. CropView keeps two rectangles in view
 * coordinates. imageRect is where the bitmap is drawn and frame is the crop, which touch input
 * keeps inside imageRect. getCroppedBitmap scales the frame back to the bitmap's own pixels. Until
 * the view has been sized, getCroppedBitmap returns the whole bitmap.
 */
package com.zenreno.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenreno.lib.bitmap.BitmapUtils;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

/**
 * Crops the image named by the "imageName" extra (in DIRECTORY_IMAGE). Done saves the crop as a
 * new file and returns its name in "saveName", with the "mode" and "index" extras passed back
 * unchanged. A drawing stays a drawing: its crop keeps the "_s.png" ending.
 */
public class CropActivity extends BaseActivity {
    private String sourceName;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);

        sourceName = getIntent().getStringExtra("imageName");
        // A null or empty name, or a file that fails to decode, gives a null bitmap.
        Bitmap bitmap = TextUtils.isEmpty(sourceName) ? null : BitmapFactory.decodeFile(PathUtils.DIRECTORY_IMAGE + sourceName);
        if (bitmap == null) {
            Utils.showToast(this, getString(R.string.ss_031));
            // Finishes without calling setResult, so the caller gets a cancelled result.
            finish();
            return;
        }
        cropView = new CropView(this, bitmap);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(cropView);

        // Cancel also finishes without a result.
        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_done).setOnClickListener(v -> save());
    }

    private void save() {
        Bitmap cropped = cropView.getCroppedBitmap();
        // A drawing source keeps DRAWING_EXTENSION; any other source is saved as a jpg.
        String name = Utils.getTime() + (Utils.isDrawingFile(sourceName) ? "_c" + Utils.DRAWING_EXTENSION : "_c.jpg");
        BitmapUtils.saveBitmap(cropped, PathUtils.DIRECTORY_IMAGE + name);

        // Reusing the launching intent sends its extras, such as mode and index, back together
        // with saveName.
        Intent intent = getIntent();
        intent.putExtra("saveName", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the image fitted to the view with a crop frame over it. Dragging near a corner moves
     * that corner, dragging inside the frame moves the frame; the frame stays on the image.
     */
    static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF imageRect = new RectF();
        private final RectF frame = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * How far from a corner, in px, a touch still grabs that corner.
         */
        private final float touchSlop = Utils.dp2px(24);
        /**
         * The smallest width and height that dragging a corner can give the frame.
         */
        private final float minSize = Utils.dp2px(48);
        // 0-3: corner (left-top, right-top, right-bottom, left-bottom), 4: whole frame, -1: none
        private int dragging = -1;
        /**
         * The previous touch point; moving the whole frame uses the difference from it.
         */
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the image inside the view. Example: a 1000x800 view and a 2000x1000 bitmap give
            // scale min(0.5, 0.8) = 0.5, so the image is drawn at 1000x500 from top 150.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
            imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            // Each resize resets the frame to the whole image and drops any earlier crop.
            frame.set(imageRect);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
            // Dims the image outside the frame.
            Path outside = new Path();
            // With even-odd fill, only the area inside the image but outside the frame is painted.
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(imageRect, Path.Direction.CW);
            outside.addRect(frame, Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawPath(outside, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Utils.dp2px(2));
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The target is chosen once on ACTION_DOWN and kept for the whole gesture.
                    dragging = hit(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The whole frame moves by the change since the last event; a corner instead
                    // follows the finger's absolute position.
                    if (dragging == 4) moveFrame(x - lastX, y - lastY);
                    else if (dragging >= 0) moveCorner(x, y);
                    invalidate();
                    break;
                default:
                    // Up, cancel and any other action end the drag.
                    dragging = -1;
            }
            // Also stored on ACTION_DOWN, so the first move's change is measured from the down
            // point.
            lastX = x;
            lastY = y;
            // Returning true on ACTION_DOWN is what makes the view receive the following moves.
            return true;
        }

        private int hit(float x, float y) {
            float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
            for (int i = 0; i < 4; i++) {
                // Corners are tested before the frame body, so a touch near a corner grabs that
                // corner. Where the touch areas of a small frame overlap, the lower index wins.
                if (Math.abs(x - corners[i][0]) <= touchSlop && Math.abs(y - corners[i][1]) <= touchSlop) return i;
            }
            return frame.contains(x, y) ? 4 : -1;
        }

        private void moveCorner(float x, float y) {
            // The finger position is clamped to the image before it is applied.
            x = Math.max(imageRect.left, Math.min(imageRect.right, x));
            y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
            // Keeps the minimum size. With frame.right at 300 and minSize 48, left cannot pass
            // 252.
            if (dragging == 0 || dragging == 3) frame.left = Math.min(x, frame.right - minSize);
            else frame.right = Math.max(x, frame.left + minSize);
            if (dragging == 0 || dragging == 1) frame.top = Math.min(y, frame.bottom - minSize);
            else frame.bottom = Math.max(y, frame.top + minSize);
            // Trims back to the image any part that the minimum-size rule pushed past an edge.
            frame.intersect(imageRect);
        }

        private void moveFrame(float dx, float dy) {
            // Limits the change so the frame stays on the image. With frame.left 10 px right of
            // imageRect.left, dx can be no lower than -10.
            dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
            dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
            frame.offset(dx, dy);
        }

        /** The part of the image under the frame, at the image's own resolution. */
        Bitmap getCroppedBitmap() {
            if (imageRect.width() <= 0) return bitmap;
            // Bitmap pixels per view pixel. A 2000 px wide bitmap shown 1000 px wide gives 2.
            float scale = bitmap.getWidth() / imageRect.width();
            int left = Math.max(0, Math.round((frame.left - imageRect.left) * scale));
            int top = Math.max(0, Math.round((frame.top - imageRect.top) * scale));
            // Rounding can overshoot the bitmap's edge; the min and max keep the rectangle inside
            // it and at least 1 px, as createBitmap requires.
            int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width() * scale)));
            int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height() * scale)));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}
