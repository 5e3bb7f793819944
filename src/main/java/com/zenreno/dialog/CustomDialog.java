/*
 * Shows a one- or two-button message dialog whose title, message, button labels and click handlers
 * are passed through constructors and held in fields until onCreate inflates the layout. onCreate
 * looks up the views, copies the stored text into them and wires the buttons. It then hides the
 * title when it is empty and hides the left button when no left listener was given. The right
 * button closes the dialog unless a right listener is supplied.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenreno.tagndiary.R;

public class CustomDialog extends Dialog {

    private String mTitle;
    private String mContent;
    private String mLeftButtonText;
    private String mRightButtonText;

    /**
     * Public so callers can restyle the buttons, but both stay null until onCreate has run, which
     * happens when the dialog is first shown.
     */
    public TextView mLeftButton;
    public TextView mRightButton;
    private TextView mTitleView;
    private TextView mContentView;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    public CustomDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    public CustomDialog(@NonNull Context context, String content, String rightButtonText) {
        super(context, R.style.Dialog);
        mContent = content;
        mRightButtonText = rightButtonText;
    }

    public CustomDialog(@NonNull Context context, String title, String content, String rightButtonText) {
        super(context, R.style.Dialog);
        mTitle = title;
        mContent = content;
        mRightButtonText = rightButtonText;
    }

    public CustomDialog(@NonNull Context context, String title, String content, String rightButtonText, View.OnClickListener rightClickListener) {
        super(context, R.style.Dialog);
        mTitle = title;
        mContent = content;
        mRightButtonText = rightButtonText;
        mRightClickListener = rightClickListener;
    }

    public CustomDialog(@NonNull Context context, String title, String content, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
        super(context, R.style.Dialog);
        mTitle = title;
        mContent = content;
        mLeftClickListener = leftClickListener;
        mRightClickListener = rightClickListener;
    }

    /**
     * Takes effect only if called before the dialog is first shown, because onCreate reads this
     * field once; a later call changes nothing on screen.
     */
    public void setLeftClickListener(View.OnClickListener mLeftClickListener) {
        this.mLeftClickListener = mLeftClickListener;
    }

    /**
     * A left label without a left listener is still hidden by onCreate, so this constructor alone
     * gives a single right button that dismisses.
     */
    public CustomDialog(@NonNull Context context, String title, String content, String leftButtonText, String rightButtonText) {
        super(context, R.style.Dialog);
        mTitle = title;
        mContent = content;

        mLeftButtonText = leftButtonText;
        mRightButtonText = rightButtonText;
    }

    public CustomDialog(@NonNull Context context, String title, String content, String leftButtonText, String rightButtonText, View.OnClickListener leftButtonListener, View.OnClickListener rightButtonListener) {
        super(context, R.style.Dialog);
        mTitle = title;
        mContent = content;
        mLeftButtonText = leftButtonText;
        mRightButtonText = rightButtonText;
        mLeftClickListener = leftButtonListener;
        mRightClickListener = rightButtonListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);

        // Must run before the setters below, which write into the views it looks up.
        setLayout();

        // Resolves to the private String overload rather than Dialog.setTitle(CharSequence), so
        // the text goes into the layout's title view.
        setTitle(mTitle);
        setContent(mContent);
        setLeftButtonText(mLeftButtonText);
        setRightButtonText(mRightButtonText);
        setClickListener(mLeftClickListener, mRightClickListener);

        if (TextUtils.isEmpty(mTitle)) {
            mTitleView.setVisibility(View.GONE);
        }
        // Visibility follows the listener, not the label: a left text with no left listener still
        // leaves only the right button.
        if (mLeftClickListener == null) {
            mLeftButton.setVisibility(View.GONE);
        }
    }

    private void setLayout() {
        mTitleView = findViewById(R.id.dialog_title);
        mContentView = findViewById(R.id.dialog_content);
        mLeftButton = findViewById(R.id.negative);
        mRightButton = findViewById(R.id.positive);
    }

    private void setTitle(String title) {
        mTitleView.setText(title);
    }

    private void setContent(String content) {
        mContentView.setText(content);
    }

    private void setLeftButtonText(String text) {
        mLeftButton.setText(text);
    }

    private void setRightButtonText(String text) {
        mRightButton.setText(text);
    }

    /**
     * With only a right listener, that listener replaces dismissal, so the dialog stays open
     * unless the listener dismisses it; with only a left listener, or with neither, the right
     * button falls back to dismiss.
     */
    private void setClickListener(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        if (leftListener != null && rightListener != null) {
            mLeftButton.setOnClickListener(leftListener);
            mRightButton.setOnClickListener(rightListener);
        } else if (leftListener != null) {
            mLeftButton.setOnClickListener(leftListener);
            mRightButton.setOnClickListener(view -> dismiss());
        } else if (rightListener != null) {
            mRightButton.setOnClickListener(rightListener);
        } else {
            mRightButton.setOnClickListener(view -> dismiss());
        }
    }


}
