/*
 * Maps a touch on a TextView to a character offset and looks for a ClickableSpan there. Only down
 * and up over a link are taken, and the link fires on up. One shared instance is created the first
 * time it is asked for.
 */
package com.zenreno.lib.are.events;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens a link when it is tapped. Touches outside links are not taken, so the page around the
 * text still scrolls and swipes.
 */
public class CustomMovementMethod extends LinkMovementMethod {

    private static CustomMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) sInstance = new CustomMovementMethod();
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) return false;

        // Removing the padding and adding the scroll turns the touch point into layout
        // coordinates, so the offset is right even when the text is scrolled.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = widget.getLayout().getLineForVertical(y);
        int offset = widget.getLayout().getOffsetForHorizontal(line, x);

        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        // With no link under the finger, false leaves the event, and any later move, to the views
        // around.
        if (links.length == 0) return false;
        // When several links cover the offset, the first one returned is clicked.
        if (action == MotionEvent.ACTION_UP) links[0].onClick(widget);
        return true;
    }
}
