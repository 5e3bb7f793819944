/*
 * Shows a full-screen dialog about one photo or video file. The title is the part of path after
 * the last separator, attr01 and attr02 fill the info and date fields, and for photos attr03 and
 * attr04 fill location and device. The video layout is used when attr03 and attr04 are both empty.
 */
package com.zenreno.photo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenreno.tagndiary.R;

import java.io.File;

public class PhotoPopupWindow extends Dialog {

    Context context;
    String path, attr01, attr02, attr03, attr04;
    boolean isVideoInfo;

    public PhotoPopupWindow(Context context, String path, String attr01, String attr02, String attr03, String attr04) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.path = path;
        this.attr01 = attr01;
        this.attr02 = attr02;
        this.attr03 = attr03;
        this.attr04 = attr04;

        // Only the photo layout's location and device views are looked up, so this flag must match
        // the layout chosen in onCreate.
        isVideoInfo = TextUtils.isEmpty(attr03) && TextUtils.isEmpty(attr04);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(isVideoInfo ? R.layout.popup_video_info : R.layout.popup_photo_info);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationZoomOn;

        TextView title = findViewById(R.id.photo_popup_title);
        TextView info = findViewById(R.id.photo_popup_info);
        TextView date = findViewById(R.id.photo_popup_date);
        title.setText(path.substring(path.lastIndexOf(File.separator) + 1));
        info.setText(attr01);
        date.setText(attr02);

        if(!isVideoInfo) {
            TextView location = findViewById(R.id.photo_popup_location);
            TextView device = findViewById(R.id.photo_popup_device);
            location.setText(attr03);
            device.setText(attr04);
        } else {
            // In the video layout an empty attr02 hides the whole time row.
            if(TextUtils.isEmpty(attr02)) findViewById(R.id.photo_popup_time).setVisibility(View.GONE);
        }

        // Tapping the background or the done button both close the dialog.
        findViewById(R.id.photo_popup_container).setOnClickListener(v -> dismiss());
        findViewById(R.id.photo_popup_done).setOnClickListener(v -> dismiss());
    }
}
