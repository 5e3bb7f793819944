/*
 * Stores each stroke as a Path paired with its own Paint, created at touch-down, so later changes
 * to colour, size or mode leave finished strokes unchanged. Touch input builds current, and
 * ACTION_UP moves it to paths. undo and redo move strokes between the paths and undonePaths
 * stacks. drawContent draws the background and then the strokes; the screen and the getBitmap
 * export both use it, so the export matches what is shown.
 */
package com.zenreno.sketch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Drawing canvas of SketchActivity. Finger strokes are drawn in the stroke colour and size (mode
 * 0) or erase earlier strokes (mode 1) over an optional background image. Every finished stroke,
 * undo, redo and clear notifies the OnDrawChangedListener.
 */
public class SketchView extends View {
    public static final int STROKE = 0;
    public static final int ERASER = 1;

    /**
     * Drawn in list order, so the last stroke is on top and is the first one undone.
     */
    private final ArrayList<Pair<Path, Paint>> paths = new ArrayList<>();
    /**
     * Redo stack; redo takes from its end.
     */
    private final ArrayList<Pair<Path, Paint>> undonePaths = new ArrayList<>();
    /**
     * The stroke in progress, null between gestures.
     */
    private Pair<Path, Paint> current;
    private float lastX, lastY;
    private int mode = STROKE;
    private int strokeColor = Color.BLACK;
    private int strokeSize = 8;
    /**
     * Sizes are stroke widths in px.
     */
    private int eraserSize = 18;
    private Bitmap background;
    private OnDrawChangedListener onDrawChangedListener;

    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawChangedListener(OnDrawChangedListener listener) {
        onDrawChangedListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    /** Sizes are in px. */
    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int size) {
        strokeSize = size;
    }

    public int getEraserSize() {
        return eraserSize;
    }

    public void setEraserSize(int size) {
        eraserSize = size;
    }

    /**
     * The image is scaled once to fit the activity's screen; onDraw centres it in the view.
     */
    public void setBackgroundBitmap(Activity activity, Bitmap bitmap) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Fits the image to the screen. Example: a 1080x1920 screen and a 2160x1080 image give
        // scale min(0.5, 1.78) = 0.5, so the result is 1080x540.
        float scale = Math.min((float) dm.widthPixels / bitmap.getWidth(), (float) dm.heightPixels / bitmap.getHeight());
        // Keeps createScaledBitmap from being given a zero size for very thin images.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        background = Bitmap.createScaledBitmap(bitmap, w, h, true);
        invalidate();
    }

    public ArrayList<Pair<Path, Paint>> getPaths() {
        // Returns the live list, not a copy.
        return paths;
    }

    public int getUndoneCount() {
        return undonePaths.size();
    }

    public boolean isEmptyCanvas() {
        // Strokes waiting to be redone do not count as content.
        return paths.isEmpty() && background == null;
    }

    public void undo() {
        if (paths.isEmpty()) return;
        // Moves the newest stroke onto the redo stack.
        undonePaths.add(paths.remove(paths.size() - 1));
        notifyChanged();
    }

    public void redo() {
        if (undonePaths.isEmpty()) return;
        paths.add(undonePaths.remove(undonePaths.size() - 1));
        notifyChanged();
    }

    /** Removes the strokes, the redo history and the background image. */
    public void clear() {
        paths.clear();
        undonePaths.clear();
        background = null;
        notifyChanged();
    }

    /**
     * The drawing as shown, on white, at the view's size; null before the view has a size.
     */
    public Bitmap getBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A white base makes erased or uncovered areas come out white instead of transparent.
        canvas.drawColor(Color.WHITE);
        drawContent(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        if (background != null) {
            // Fits the image again, to the view's size, which can differ from the screen size used
            // in setBackgroundBitmap.
            float scale = Math.min((float) getWidth() / background.getWidth(), (float) getHeight() / background.getHeight());
            float w = background.getWidth() * scale, h = background.getHeight() * scale;
            float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
            canvas.drawBitmap(background, null, new RectF(left, top, left + w, top + h), null);
        }
        // Strokes get their own layer, so the eraser clears strokes and not the background.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Pair<Path, Paint> p : paths) {
            canvas.drawPath(p.first, p.second);
        }
        // The stroke in progress is drawn in the same layer, so the eraser's effect shows while
        // the finger moves.
        if (current != null) canvas.drawPath(current.first, current.second);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The paint is fixed at touch-down from the current mode, colour and size.
                current = new Pair<>(new Path(), newPaint());
                current.first.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no stroke started is refused.
                if (current == null) return false;
                // Smooths the line by curving to the midpoint, with the previous point as control.
                // From (0,0) to (10,0), the curve ends at (5,0).
                current.first.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                if (current == null) return false;
                // The curves end at midpoints, so this line reaches the actual last point.
                current.first.lineTo(x, y);
                paths.add(current);
                current = null;
                // A new stroke ends the redo history.
                undonePaths.clear();
                notifyChanged();
                // Returns before the tail of the method; notifyChanged already redraws.
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped and is not added to paths.
                current = null;
                break;
            default:
                // Other actions, such as a second pointer, are not handled.
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (mode == ERASER) {
            paint.setStrokeWidth(eraserSize);
            // CLEAR removes pixels, so no colour is set.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setStrokeWidth(strokeSize);
            paint.setColor(strokeColor);
        }
        return paint;
    }

    private void notifyChanged() {
        invalidate();
        if (onDrawChangedListener != null) onDrawChangedListener.onDrawChanged();
    }
}
