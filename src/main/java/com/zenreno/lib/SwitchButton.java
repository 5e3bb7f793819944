/*
 * Draws an on/off switch as a rounded track with a white round thumb, at the left end when off and
 * the right end when on, and flips the state when a tap ends. onTouchEvent takes the gesture and
 * calls performClick when the finger lifts, performClick calls toggle, and toggle goes through
 * setChecked, which redraws and calls the listener only when the value really changes. The track
 * is the checked colour or a fixed grey, and setCheckedSwitchColor can swap the checked colour at
 * any time.
 */
package com.zenreno.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

/**
 * An on/off switch: a rounded track with a round thumb, toggled by a tap. Every change of the
 * state, also by setChecked, goes to the OnCheckedChangeListener.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private boolean disableTouch;
    private int checkedColor;
    private final int uncheckedColor = 0xFFBDBDBD;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** With touch disabled the switch ignores taps; the code still sets it. */
    public void setDisableTouch(boolean disableTouch) {
        this.disableTouch = disableTouch;
    }

    /** The accent colour reads better than the primary colour on a dark background. */
    public void setCheckedSwitchColor(boolean darkMode) {
        checkedColor = ContextCompat.getColor(getContext(), darkMode ? R.color.colorAccent : R.color.colorPrimary);
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns here, so setting the same state twice neither redraws nor
        // calls the listener.
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled switch pass the touch on. Otherwise every action is
        // taken, so this view also gets the ACTION_UP, and only that ACTION_UP toggles.
        if (disableTouch || !isEnabled()) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        // The toggle runs before super.performClick, so an OnClickListener already sees the new
        // state.
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 44 x 26 dp. resolveSize keeps a size the parent fixes exactly and cuts the
        // request down to an at-most limit.
        setMeasuredDimension(resolveSize(Utils.dp2px(44), widthMeasureSpec), resolveSize(Utils.dp2px(26), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        float radius = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(checked ? checkedColor : uncheckedColor);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb's radius is half the height minus a tenth of it. For a 26 px tall view that is
        // 13 - 2.6 = 10.4, centred 13 px in from the left or right end.
        float inset = h / 10;
        canvas.drawCircle(checked ? w - radius : radius, radius, radius - inset, paint);
    }
}
