/*
 * Builds one TagView per entry from parallel lists of texts, colours and optional image names, and
 * places them in rows, wrapping when the next chip would pass the available width; onMeasure and
 * onLayout share that row-breaking. Dragging hinges on dragView: a long-press sets it,
 * onInterceptTouchEvent then claims the gesture, onTouchEvent moves the chip with the finger, and
 * on release over another chip drop() reorders the children, renumbers the view tags and writes
 * each index to Utils.db. Click listeners read the index from the view tag, so it must be
 * renumbered after any reorder or removal.
 */
package com.zenreno.lib.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays tag chips out in wrapping rows. Each chip's view tag is its index. With
 * container_enable_drag a chip can be long-pressed and dropped onto another chip's place; the new
 * order is saved as the tags' positions and isChangePosition() then returns true.
 */
public class TagContainerLayout extends ViewGroup {

    /**
     * 6 dp in pixels, for example 18 at density 3; used between chips and between rows.
     */
    private final int spacing;
    private final boolean dragEnable;
    /**
     * Set by a successful drop and never cleared, even by setTags.
     */
    private boolean changePosition;
    private TagView.OnTagClickListener onTagClickListener;
    /**
     * Non-null from a long-press until the gesture ends; while it is set, touches are intercepted
     * and consumed here.
     */
    private View dragView;
    private float downX, downY;
    private final Rect hitRect = new Rect();

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagContainerLayout);
        dragEnable = a.getBoolean(R.styleable.TagContainerLayout_container_enable_drag, false);
        a.recycle();
        spacing = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setTags(List<String> tags, List<int[]> colors) {
        setTags(tags, colors, null);
    }

    /**
     * colors holds {background, border, text} per tag; images may be null.
     */
    public void setTags(List<String> tags, List<int[]> colors, List<String> images) {
        removeAllViews();
        // colors, and images when given, need an entry for every tag.
        for (int i = 0; i < tags.size(); i++) {
            TagView tagView = new TagView(getContext(), tags.get(i), colors.get(i),
                    images == null ? "" : images.get(i));
            tagView.setTag(i);
            // Reads the index at click time, so it stays current after renumbering.
            tagView.setOnClickListener(v -> {
                if (onTagClickListener != null)
                    onTagClickListener.onTagClick((int) v.getTag(), tagView.getText(),
                            tagView.getTagColor(), tagView.getImageName());
            });
            if (dragEnable)
                tagView.setOnLongClickListener(v -> {
                    dragView = v;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Consuming the long-press keeps the same touch from also firing the click.
                    return true;
                });
            addView(tagView);
        }
    }

    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++)
            tags.add(getTagView(i).getText());
        return tags;
    }

    /**
     * A new list of the chips in their current order.
     */
    public List<View> getChildViews() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++)
            views.add(getChildAt(i));
        return views;
    }

    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }

    /**
     * The chip showing exactly this text, or null.
     */
    public TagView getTagView(String text) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getTagView(i).getText().equals(text))
                return getTagView(i);
        }
        return null;
    }

    public void removeTag(int position) {
        removeViewAt(position);
        // Closes the gap in the indices; the database positions are not touched here.
        renumber();
    }

    public void removeAllTags() {
        removeAllViews();
    }

    public boolean isChangePosition() {
        return changePosition;
    }

    private void renumber() {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setTag(i);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Recorded on every down, since the long-press that starts a drag comes later in the same
        // gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        int action = ev.getActionMasked();
        // The event on which interception begins reaches the child as a cancel rather than
        // reaching onTouchEvent, so an up or cancel seen here is forwarded to end the drag.
        if (dragView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
            onTouchEvent(ev);
        return dragView != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only the drawn offset moves; the chip keeps its slot until the drop.
                dragView.setTranslationX(ev.getX() - downX);
                dragView.setTranslationY(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
                drop((int) ev.getX(), (int) ev.getY());
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Clears the offset so the chip shows in its slot, whether new or old.
                dragView.setTranslationX(0);
                dragView.setTranslationY(0);
                dragView = null;
                break;
        }
        return true;
    }

    /**
     * Moves the dragged chip to the place of the chip under (x, y) and saves every tag's position.
     */
    private void drop(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(hitRect);
            // Hit rects include each chip's translation; dropping on a gap or on the dragged chip
            // itself changes nothing.
            if (child != dragView && hitRect.contains(x, y)) {
                removeView(dragView);
                // Removal shifts later chips left. With A,B,C,D, dragging A onto C gives B,C,A,D,
                // while dragging D onto B gives A,D,B,C.
                addView(dragView, i);
                renumber();
                for (int j = 0; j < getChildCount(); j++) {
                    // Every chip's row is rewritten, looked up by its text.
                    Tag tag = Utils.db.getTagByName(getTagView(j).getText());
                    tag.setPosition(j);
                    Utils.db.updateTag(tag);
                }
                changePosition = true;
                return;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, rows never wrap.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            child.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A chip that is first in its row never wraps, so an oversized chip still gets its own
            // row.
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // x carries one trailing gap, which is taken off here: chips of 100 and 80 px with an
            // 18 px gap give a width of 198.
            width = Math.max(width, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Breaks rows the same way as onMeasure, but over the width actually assigned.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > available) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
