/*
 * Replaces its characters with a tag of fixed size. getSize always claims the configured width
 * whatever the text, and draw centres both the background and the text on the middle of the line.
 * The text is drawn with the span's own tagPaint, set up by the chained setters, not with the
 * line's paint, so surrounding text styles do not change the tag.
 */
package com.zenreno.lib.textspan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

/**
 * Draws its text centred in a tag of fixed size (px) on a background drawable, centred on the
 * line.
 */
public class TextTagSpan extends ReplacementSpan {

    private final Context context;
    private final int width;
    private final int height;
    private final TextPaint tagPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 means no background; draw then skips it.
     */
    private int backgroundRes;

    public TextTagSpan(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        tagPaint.setTextAlign(Paint.Align.CENTER);
    }

    public TextTagSpan setTypeface(Typeface typeface) {
        tagPaint.setTypeface(typeface);
        return this;
    }

    public TextTagSpan setTextColor(int color) {
        tagPaint.setColor(color);
        return this;
    }

    /** Text size in px. */
    public TextTagSpan setTextSize(int size) {
        tagPaint.setTextSize(size);
        return this;
    }

    public TextTagSpan setBackground(int drawableRes) {
        backgroundRes = drawableRes;
        return this;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left as given, so the tag never makes the line taller; a height above the line
        // height is drawn past top and bottom.
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float centerY = (top + bottom) / 2f;
        // Example: top 0, bottom 50 and height 30 give centerY 25 and a tag from 10 to 40.
        int tagTop = Math.round(centerY - height / 2f);
        if (backgroundRes != 0) {
            // The drawable is loaded from its resource on every draw.
            Drawable background = ContextCompat.getDrawable(context, backgroundRes);
            background.setBounds(Math.round(x), tagTop, Math.round(x) + width, tagTop + height);
            background.draw(canvas);
        }
        // ascent is negative, so this puts the text's middle on centerY. Example: ascent -30 and
        // descent 8 give a baseline of centerY + 11.
        float baseline = centerY - (tagPaint.descent() + tagPaint.ascent()) / 2;
        // The x is the tag's middle because the constructor set Align.CENTER on tagPaint.
        canvas.drawText(text, start, end, x + width / 2f, baseline, tagPaint);
    }
}
