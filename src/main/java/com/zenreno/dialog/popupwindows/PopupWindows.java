package com.zenreno.dialog.popupwindows;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup menu below an anchor view. Subclasses build their content in onCreate with
 * setContentView; a tap outside closes it.
 */
public abstract class PopupWindows {

    protected final View anchor;
    private final PopupWindow window;

    public PopupWindows(View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(anchor.getContext());
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
    }

    protected abstract void onCreate();

    protected void setContentView(View root) {
        window.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    /**
     * Builds the content and shows it below the anchor, moved by the given offsets in px.
     */
    public void showMenuQuickAction(int xOffset, int yOffset) {
        onCreate();
        window.showAsDropDown(anchor, xOffset, yOffset);
    }
}
