/*
 * Inflates its layout into itself and fills it from the XML attributes once, in the constructor.
 * The image, title and subtitle views are hidden when their attribute is missing. Only the retry
 * button is kept as a field, because setRetryListener later attaches its click handler and makes
 * it visible.
 */
package com.zenreno.lib.errorview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenreno.tagndiary.R;

/**
 * Empty/error state: an image, a title and a subtitle from the layout (app:ev_image, ev_title,
 * ev_subtitle), and a retry button (text app:ev_retryText) that shows once a listener is set.
 */
public class ErrorView extends LinearLayout {

    public interface RetryListener {
        void onRetry();
    }

    private final TextView retry;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.error_view, this, true);
        ImageView image = findViewById(R.id.error_image);
        TextView title = findViewById(R.id.error_title);
        TextView subtitle = findViewById(R.id.error_subtitle);
        retry = findViewById(R.id.error_retry);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ErrorView);
        // 0 means ev_image is absent, and then the image view is hidden rather than left blank.
        int imageRes = a.getResourceId(R.styleable.ErrorView_ev_image, 0);
        if (imageRes != 0) image.setImageResource(imageRes);
        else image.setVisibility(GONE);
        setText(title, a.getString(R.styleable.ErrorView_ev_title));
        setText(subtitle, a.getString(R.styleable.ErrorView_ev_subtitle));
        String retryText = a.getString(R.styleable.ErrorView_ev_retryText);
        // Without ev_retryText the button keeps the text from the layout.
        if (retryText != null) retry.setText(retryText);
        // Must come after the last read from the array.
        a.recycle();
    }

    private static void setText(TextView view, String text) {
        if (text != null) view.setText(text);
        else view.setVisibility(GONE);
    }

    public void setRetryListener(RetryListener listener) {
        // Each call replaces the previous listener.
        retry.setOnClickListener(v -> listener.onRetry());
        retry.setVisibility(View.VISIBLE);
    }
}
