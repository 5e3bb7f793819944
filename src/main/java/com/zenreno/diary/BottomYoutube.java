/*
 * Bottom dialog that takes a YouTube link from the clipboard. Tapping or long-pressing the URL
 * field reads the text of the first clipboard item. A link accepted by YoutubeUtils.isYoutubeUrl
 * sets isOK and closes the dialog; any other text shows a message and leaves the dialog open.
 * Callers read getUrl and isOK after dismissal, and both buttons only close the dialog without
 * changing either value.
 */
package com.zenreno.diary;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;
import com.zenreno.youtube.YoutubeUtils;

public class BottomYoutube extends Dialog {

    private TextView input_url;
    private String url;
    private Context context;
    /**
     * True only after pasted text has passed the YouTube check.
     */
    private boolean isOK;

    public BottomYoutube(Activity activity) {
        super(activity, R.style.BottomDialog);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagn_bottom_youtube);
        getWindow().getAttributes().windowAnimations = R.style.BottomPagerAnimation;

        input_url = (TextView) this.findViewById(R.id.youtube_url);
        setPatternBG(input_url, "#269E9E9E");

        setClickListener();
    }

    /**
     * The pattern drawable is mutated before tinting, so the SRC_IN filter, which recolours the
     * pattern's opaque pixels, does not alter other uses of the same drawable. A missing drawable
     * leaves the background unchanged.
     */
    private void setPatternBG(View patternBG, String color) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.pattern_07c);
        if (drawable != null) {
            drawable.mutate().setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
            patternBG.setBackground(drawable);
        }
    }

    private void setClickListener() {

        input_url.setOnClickListener(v -> pasteUrl());

        input_url.setOnLongClickListener(v -> {
            pasteUrl();
            return true;
        });

        findViewById(R.id.negative).setOnClickListener(v -> this.dismiss());

        findViewById(R.id.positive).setOnClickListener(v -> this.dismiss());

    }

    /**
     * Each missing step (no clipboard service, no clip, no first item, no text) returns without
     * changing url or isOK.
     */
    public void pasteUrl() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData == null) return;
        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) return;
        CharSequence text = item.getText();
        if (text == null) return;
        // url is stored before the check, so getUrl returns the last pasted text even when it was
        // rejected and isOK stays false.
        url = text.toString();

        if (YoutubeUtils.isYoutubeUrl(url)) {
            isOK = true;
            this.dismiss();
        } else {
            Utils.showToast(context, context.getString(R.string.diary_62));
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean isOK() {
        return isOK;
    }
}
