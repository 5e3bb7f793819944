/*
 * Drives the drawer from one value, mOffset, which runs from 0 (closed) to 1 (open). setOffset
 * turns it into the content's scale and slide, the menu's alpha, the host's card radius and the
 * listener's slide callback. openDrawer, closeDrawer, lock changes and swipes all go through
 * animateTo, which animates mOffset over 250 ms and reports settling, idle, opened and closed to
 * the listener. The down point is recorded in onInterceptTouchEvent or onTouchEvent, and
 * swipeDirection judges each move against it. onFinishInflate must find both tagged children
 * before any offset change, because setOffset uses them.
 */
package com.zenreno.lib.duonavigationdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zenreno.tagndiary.TagNDiaryActivity;

/**
 * A drawer with the menu behind the content. Its children are found by tag: the menu
 * (android:tag="menu", placed first) and the content (android:tag="content"). Opening scales the
 * content down to 70% and slides it towards the end edge while the menu fades in. The host
 * activity (the main screen) follows the slide through setCardViewRadius(float) and hears that
 * the drawer opened through duoDrawerOpened(). While unlocked, a swipe from the
 * start edge opens the drawer; a swipe back or a tap on the content closes it.
 */
public class DuoDrawerLayout extends RelativeLayout {

    private static final String TAG_MENU = "menu";
    private static final String TAG_CONTENT = "content";
    /**
     * At offset 1 the content is scaled to 0.7; at offset 0.5 the scale is 1 - 0.3 * 0.5 = 0.85.
     */
    private static final float CONTENT_SCALE_OPEN = 0.7f;
    /**
     * Slide of the content as a share of the layout width: on a 1000 px wide layout, fully open
     * moves it 700 px.
     */
    private static final float MARGIN_FACTOR = 0.7f;
    /**
     * Card radius at full open, in dp, converted with the display density in setOffset.
     */
    private static final float CARD_RADIUS_DP = 16f;
    /**
     * Width of the start-edge strip where an opening swipe must begin; at density 3 it is 60 px.
     */
    private static final float EDGE_DP = 20f;

    private View mMenuView;
    private View mContentView;
    private Activity mActivity;
    private DrawerLayout.DrawerListener mDrawerListener;
    private int mLockMode = DrawerLayout.LOCK_MODE_UNLOCKED;
    /**
     * Current openness, 0 to 1; the open and visible checks read it directly.
     */
    private float mOffset;
    /**
     * End value of the running animation, so a repeated request for the same end is skipped.
     */
    private float mTarget;
    private ValueAnimator mAnimator;
    /**
     * Horizontal movement below this many pixels counts as a tap, not a swipe.
     */
    private final int mTouchSlop;
    /**
     * Where the current gesture went down, in this layout's coordinates.
     */
    private float mDownX, mDownY;

    public DuoDrawerLayout(Context context) {
        this(context, null);
    }

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMenuView = findViewWithTag(TAG_MENU);
        mContentView = findViewWithTag(TAG_CONTENT);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setDrawerListener(DrawerLayout.DrawerListener listener) {
        mDrawerListener = listener;
    }

    public View getMenuView() {
        return mMenuView;
    }

    public boolean isDrawerOpen() {
        // The exact comparison holds because a finished animation sets the offset to exactly its
        // target.
        return mOffset == 1f;
    }

    public boolean isDrawerVisible() {
        return mOffset > 0f;
    }

    /**
     * The gravity is ignored; there is only one drawer.
     */
    public boolean isDrawerVisible(int gravity) {
        return isDrawerVisible();
    }

    public void openDrawer(int gravity) {
        animateTo(1f);
    }

    public void closeDrawer() {
        animateTo(0f);
    }

    public void closeDrawer(int gravity) {
        closeDrawer();
    }

    /**
     * DrawerLayout's lock modes: 0 unlocked, 1 locked closed (closes the drawer and ignores
     * swipes; openDrawer still opens it).
     */
    public void setDrawerLockMode(int lockMode) {
        mLockMode = lockMode;
        // Locking closed also animates the drawer shut; swipeDirection checks the lock only for
        // opening swipes.
        if (lockMode == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) closeDrawer();
    }

    private void animateTo(float target) {
        // A running animation to the same end is left alone. One heading the other way is
        // cancelled, and its cancelled flag stops its end callback.
        if (mAnimator != null && mAnimator.isRunning()) {
            if (mTarget == target) return;
            mAnimator.cancel();
        }
        // Already at the target: no animation starts and no settling state is reported.
        if (mOffset == target) return;
        mTarget = target;
        // Starting from the current offset lets a reversal continue from where the content is.
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(animation -> setOffset((float) animation.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also follows a cancel; without this check a superseded animation
                // would report a state the drawer never reached.
                if (cancelled) return;
                // Sets the target exactly, so the equality checks on mOffset see 0 or 1.
                setOffset(target);
                if (mDrawerListener != null) mDrawerListener.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
                if (target == 1f) {
                    if (mDrawerListener != null) mDrawerListener.onDrawerOpened(mMenuView);
                    if (mActivity instanceof TagNDiaryActivity) ((TagNDiaryActivity) mActivity).duoDrawerOpened();
                } else if (mDrawerListener != null) {
                    mDrawerListener.onDrawerClosed(mMenuView);
                }
            }
        });
        if (mDrawerListener != null) mDrawerListener.onDrawerStateChanged(DrawerLayout.STATE_SETTLING);
        mAnimator.start();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        float scale = 1f - (1f - CONTENT_SCALE_OPEN) * offset;
        mContentView.setScaleX(scale);
        mContentView.setScaleY(scale);
        // The sign flips in right-to-left layouts so the content always slides towards the end
        // edge.
        mContentView.setTranslationX(offset * getWidth() * MARGIN_FACTOR * (isRtl() ? -1 : 1));
        mMenuView.setAlpha(offset);
        // The radius grows with the offset: at density 2 and full open it is 16 * 2 = 32 px.
        if (mActivity instanceof TagNDiaryActivity)
            ((TagNDiaryActivity) mActivity).setCardViewRadius(offset * CARD_RADIUS_DP * getResources().getDisplayMetrics().density);
        if (mDrawerListener != null) mDrawerListener.onDrawerSlide(mMenuView, offset);
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    private boolean isOnContent(float x, float y) {
        Rect rect = new Rect();
        // getHitRect includes the scale and translation, so touches are tested against the
        // shrunken, moved content.
        mContentView.getHitRect(rect);
        return rect.contains((int) x, (int) y);
    }

    /**
     * 1 for a swipe that opens the drawer, -1 for one that closes it, 0 otherwise.
     */
    private int swipeDirection(MotionEvent ev) {
        // dx is positive towards the end edge in both layout directions.
        float dx = (ev.getX() - mDownX) * (isRtl() ? -1 : 1);
        // Moves within the slop, or more vertical than horizontal, are not swipes, so vertical
        // scrolling in the content still works.
        if (Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(ev.getY() - mDownY)) return 0;
        float edge = EDGE_DP * getResources().getDisplayMetrics().density;
        boolean fromEdge = isRtl() ? mDownX > getWidth() - edge : mDownX < edge;
        if (dx > 0 && !isDrawerVisible() && mLockMode == DrawerLayout.LOCK_MODE_UNLOCKED && fromEdge) return 1;
        // A closing swipe may start anywhere but counts only when fully open; the lock does not
        // block it.
        if (dx < 0 && isDrawerOpen()) return -1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // While open, the content only closes the drawer; its own views get no touches.
                return isDrawerOpen() && isOnContent(mDownX, mDownY);
            case MotionEvent.ACTION_MOVE:
                // Intercepting a swipe takes the rest of the gesture from the children, and
                // onTouchEvent then acts on it.
                return swipeDirection(ev) != 0;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int direction = swipeDirection(ev);
                // Repeated move events call animateTo again, which ignores a second request for
                // the same end.
                if (direction > 0) animateTo(1f);
                else if (direction < 0) animateTo(0f);
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the open content closes it: the finger moved less than the slop in x
                // and lifted inside the content.
                if (isDrawerOpen() && Math.abs(ev.getX() - mDownX) < mTouchSlop && isOnContent(ev.getX(), ev.getY()))
                    closeDrawer();
                break;
        }
        // Returning true keeps the gesture's later events coming here.
        return true;
    }
}
