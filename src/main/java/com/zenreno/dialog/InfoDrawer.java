/*
 * Presents a side drawer with a memo's information fields. onCreate inflates the layout, then
 * reshapes the window into a 304 dp wide, full-height panel anchored to the top end, with a
 * transparent background and the drawer animation. initUI then binds the back button to dismiss
 * and looks up the date, tag, audio and image text views.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.Utils;

public class InfoDrawer extends Dialog{

    private int navItemId = -1;
    private Context context;

    TextView data_edited, data_created, data_tag, data_audio, data_image;

    private Memo memo;
    String dataEditedStr, dataCreatedStr, dataTagStr, dataAudioStr, dataImageStr, dataVideoStr;

    public InfoDrawer(Context context, Memo memo) {
        super(context, R.style.MemuDrawer);

        this.context = context;
        this.memo = memo;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagn_add_info_nav);

        getWindow().getAttributes().windowAnimations = R.style.MenuDrawerAnimation;
        // -1 is MATCH_PARENT, so the height spans the screen while the width is converted from dp
        // to pixels by Utils.dp2px.
        getWindow().setLayout(Utils.dp2px(304), -1);
        getWindow().setGravity(Gravity.TOP | Gravity.END);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initUI();
    }

    private void initUI() {

        findViewById(R.id.info_nav_back).setOnClickListener(v -> dismiss());

        data_edited = findViewById(R.id.info_data_modified);
        data_created = findViewById(R.id.info_data_created);
        data_tag = findViewById(R.id.info_data_tag);
        data_audio = findViewById(R.id.info_data_audio);
        data_image = findViewById(R.id.info_data_image);

    }

    /**
     * Delegates to DateUtils.format2 with "." as the separator and three true flags.
     */
    private String infoDateFormat(String date) {

        return DateUtils.format2(date, ".", true, true, true);

    }

    public int getNavItemId() {
        return navItemId;
    }
}
