/*
 * An image view that draws a ring and a filled disc behind its image. draw paints a full circle in
 * strokeColor, then a smaller solidColor circle inset by strokeWidth, and then the normal image on
 * top. The colors default to 0, which is transparent, and the width defaults to 0, which means no
 * ring.
 */
package com.zenreno.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

    int solidColor;
    Paint circlePaint;
    int strokeColor;
    float strokeWidth;

    public CircleImageView(Context context) {
        super(context);
        initViews();
        setWillNotDraw(false);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setWillNotDraw(false);
    }

    private void initViews() {
        circlePaint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        circlePaint.setColor(solidColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int height = getHeight();
        int width = getWidth();
        // The side of the square is the smaller dimension. Example: 80×120 gives edge 80 and
        // radius 40.
        int edge = height < width ? height : width;
        int radius = edge / 2;
        // The centre is (radius, radius), so on a non-square view the circle sits in the top-left
        // square.
        canvas.drawCircle((float) radius, (float) radius, (float) radius, strokePaint);
        // Example: radius 40 and strokeWidth 6 give an inner radius of 34, which leaves a 6-pixel
        // ring.
        canvas.drawCircle((float) radius, (float) radius, (float) (radius - strokeWidth), circlePaint);
        super.draw(canvas);
    }

    public void setStrokeWidth(int dp) {
        // Converts dp to pixels. Example: 2 dp at density 3.0 gives 6 px.
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = dp * scale;
    }

    public void setStrokeColor(int colorString) {
        this.strokeColor = colorString;
    }

    public void setSolidColor(String colorString) {
        // Color.parseColor accepts strings such as "#RRGGBB" and throws on text it cannot parse.
        this.solidColor = Color.parseColor(colorString);
    }

    public void setSolidColor(int color) {
        this.solidColor = color;
    }

}
