/*
 * Replaces its characters with the same text drawn over a filled rounded rectangle. getSize
 * reserves the text width plus padding on both sides, and draw fills exactly that width, then
 * draws the text inset by one padding.
 */
package com.zenreno.lib.textspan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in a text colour on a rounded rectangle of a background colour (search hits).
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;

    public RoundedBackgroundSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /** Side padding and corner radius, relative to the text size. */
    private static float padding(Paint paint) {
        return paint.getTextSize() * 0.2f;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is filled with the paint's own metrics so the line keeps the normal text height; when
        // fm is null only the width is wanted.
        if (fm != null) paint.getFontMetricsInt(fm);
        // Example: text size 40 gives padding 8, so 100 px of text takes 116 px.
        return Math.round(paint.measureText(text, start, end) + 2 * padding(paint));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float padding = padding(paint);
        RectF rect = new RectF(x, top, x + paint.measureText(text, start, end) + 2 * padding, bottom);
        // The paint's colour is saved here and put back at the end, so the paint leaves this
        // method with the colour it came with.
        int color = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, padding, padding, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
        paint.setColor(color);
    }
}
