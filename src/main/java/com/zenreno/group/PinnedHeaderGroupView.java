/*
 * Extends RecyclerView to draw a header view, supplied through PinnedHeaderInterface, over the top
 * of its rows. In each measure, layout and draw pass it asks the interface for the header of the
 * first visible position. Measuring records the header's size, layout places it at the top edge,
 * and dispatchDraw draws it after the rows so it overlays them. Nothing extra is drawn until
 * setPinnedHeaderInterface has been called.
 */
package com.zenreno.group;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PinnedHeaderGroupView extends RecyclerView {

    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    /**
     * Every override checks this for null first, so an unset interface means plain RecyclerView
     * behaviour.
     */
    private PinnedHeaderInterface pinnedHeaderInterface;

    public PinnedHeaderGroupView(Context context) {
        super(context);
    }

    public PinnedHeaderGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setPinnedHeaderInterface(PinnedHeaderInterface pinnedHeaderInterface) {
        this.pinnedHeaderInterface = pinnedHeaderInterface;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pinnedHeaderInterface != null) {
            int headerHeight;
            View headerView = pinnedHeaderInterface.getPinnedHeaderView(getFirstVisiblePosition());
            if (headerView != null) {
                // The header is measured with the list's own specs, and its size is kept for later
                // layout calls because it is not a child of this view.
                measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
                mHeaderViewWidth = headerView.getMeasuredWidth();
                headerHeight = headerView.getMeasuredHeight();
                mHeaderViewHeight = headerHeight;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (pinnedHeaderInterface != null) {
            View headerView = pinnedHeaderInterface.getPinnedHeaderView(getFirstVisiblePosition());

            if (headerView != null) {
                headerView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
        }
    }

    /**
     * 定位要显示的pinnedheader,及其状态
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first so the header lands on top of them.
        super.dispatchDraw(canvas);
        if (pinnedHeaderInterface != null) {
            int position = getFirstVisiblePosition();
            View headerView = pinnedHeaderInterface.getPinnedHeaderView(position);

            if (headerView != null) {
                switch (pinnedHeaderInterface.getPinnedHeaderState(position)) {
                    case PinnedHeaderInterface.PINNED_HEADER_VISIBLE:
                        headerView.setVisibility(View.VISIBLE);
                        headerView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                        drawChild(canvas, headerView, getDrawingTime());
                        break;
                    case PinnedHeaderInterface.PINNED_HEADER_HIDDEN:
                        headerView.setVisibility(View.GONE);
                        break;
                    case PinnedHeaderInterface.PINNED_HEADER_PUSHED_UP:
                        headerView.setVisibility(View.VISIBLE);
                        View firstView = getChildAt(0);
                        if (firstView != null) {
                            // 下一个header顶上来时把当前header往上推
                            int bottom = firstView.getTop() + firstView.getHeight();
                            // Example: a header 60 px high over a first row with top -30 and
                            // height 70 gives bottom 40. Since 40 ≤ 60, y = -20, and the header
                            // spans -20 to 40, ending exactly where the first row ends.
                            if (bottom <= headerView.getHeight()) {
                                int y = bottom - headerView.getHeight();
                                headerView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                            } else {
                                headerView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                            }
                            drawChild(canvas, headerView, getDrawingTime());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Pinned Header 状态接口.
     */
    public interface PinnedHeaderInterface {
        /**
         * header不可视.
         */
        int PINNED_HEADER_HIDDEN = 1;

        /**
         * header已和下一个header在临界点发生碰撞.
         */
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * 一切正常。
         */
        int PINNED_HEADER_VISIBLE = 0;

        /**
         * 获取pinned header的状态
         */
        int getPinnedHeaderState(int position);

        /**
         * 获取能被填再pinned上的header
         */
        View getPinnedHeaderView(int position);
    }

    /**
     * The layout manager must be a LinearLayoutManager. If it is missing or of another type, the
     * exception is swallowed and 0 is returned. An empty list yields NO_POSITION (-1) from
     * findFirstVisibleItemPosition.
     */
    private int getFirstVisiblePosition() {
        int firstVisiblePostion = 0;
        try {
            LinearLayoutManager layoutManager;
            layoutManager = (LinearLayoutManager) getLayoutManager();
            firstVisiblePostion = layoutManager.findFirstVisibleItemPosition();
            return firstVisiblePostion;
        } catch (Exception e) {
        }
        return firstVisiblePostion;
    }
}
