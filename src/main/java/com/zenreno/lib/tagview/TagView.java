/*
 * Draws a chip in onDraw with one shared Paint: a filled and stroked pill, an optional photo
 * cropped into a circle, and vertically centred text. onMeasure sizes the chip from the text width
 * and font spacing plus fixed dp padding, ignoring the parent's specs, and adds room when a photo
 * was decoded. The photo is decoded once in the constructor, downsampled toward the chip's picture
 * size. setTagColorInvalidate can recolour the chip later, but getTagColor keeps the hex of the
 * constructor's text colour.
 */
package com.zenreno.lib.tagview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;

import com.zenreno.utils.PathUtils;

/**
 * One tag chip: a rounded box filled with the background colour, outlined with the border colour
 * and showing the text, with the tag's image as a small circle before it when there is one. The
 * container keeps the chip's index in its view tag.
 */
@SuppressLint("ViewConstructor")
public class TagView extends View {

    public interface OnTagClickListener {
        /**
         * color is the tag's own colour as 6 hex digits, image its image file name ("" if none).
         */
        void onTagClick(int position, String text, String color, String image);
    }

    private final String text;
    private final String tagColor;
    private final String imageName;
    private int bgColor, borderColor, textColor;
    /**
     * Null without an image name, or when decoding yields nothing; the chip is then drawn without
     * a picture.
     */
    private Bitmap image;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    /**
     * colors is {background, border, text}. The text colour is the tag's own colour.
     */
    public TagView(Context context, String text, int[] colors, String imageName) {
        super(context);
        this.text = text;
        this.imageName = imageName == null ? "" : imageName;
        bgColor = colors[0];
        borderColor = colors[1];
        textColor = colors[2];
        // Drops the alpha byte: 0xFF3366CC gives "3366CC".
        tagColor = String.format("%06X", colors[2] & 0xFFFFFF);
        density = context.getResources().getDisplayMetrics().density;
        // Text follows the user's font scale through scaledDensity.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        if (!TextUtils.isEmpty(this.imageName))
            image = decodeImage(PathUtils.DIRECTORY_IMAGE + this.imageName, imageSize());
    }

    public String getText() {
        return text;
    }

    public String getTagColor() {
        return tagColor;
    }

    public String getImageName() {
        return imageName;
    }

    public void setTagColorInvalidate(int bgColor, int borderColor, int textColor) {
        this.bgColor = bgColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
        invalidate();
    }

    private int imageSize() {
        // One line of text plus 4 dp; for example, a spacing of 49 px at density 3 gives 61.
        return (int) (paint.getFontSpacing() + 4 * density);
    }

    private static Bitmap decodeImage(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved image still covers size in both directions: a
        // 4000x3000 file against 61 stops at 32, decoding about 125x93. An unreadable file leaves
        // the sample at 1.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padH = (int) (12 * density);
        int padV = (int) (6 * density);
        int width = (int) paint.measureText(text) + 2 * padH;
        if (image != null)
            width += imageSize() + padV;
        int height = (int) paint.getFontSpacing() + 2 * padV;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = density;
        float radius = getHeight() / 2f;
        // Inset by half the stroke so the border stays inside the view; a radius of half the
        // height gives round ends.
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);

        // Clears any shader so the pill is a plain fill.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(borderColor);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float x = 12 * density;
        if (image != null) {
            // The picture fills a circle at the start, centre-cropped.
            float size = imageSize();
            float top = (getHeight() - size) / 2;
            // Equal to top, so the picture sits as far from the left edge as from the top and
            // bottom.
            float left = (getHeight() - size) / 2;
            BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Fits the short side to the diameter; the translation centres the long side, which
            // the circle then crops.
            float scale = size / Math.min(image.getWidth(), image.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(left - (image.getWidth() * scale - size) / 2, top - (image.getHeight() * scale - size) / 2);
            shader.setLocalMatrix(matrix);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(shader);
            canvas.drawCircle(left + size / 2, top + size / 2, size / 2, paint);
            paint.setShader(null);
            x = left + size + 6 * density;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the span from ascent to descent on the middle: ascent −40, descent 10 and height
        // 80 give a baseline of 55.
        canvas.drawText(text, x, getHeight() / 2f - (fm.ascent + fm.descent) / 2, paint);
    }
}
