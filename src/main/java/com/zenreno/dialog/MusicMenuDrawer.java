/*
 * Shows a drawer-style dialog on the trailing edge of the screen with three music list settings: a
 * title choice, a sort key and a sort order. Each setting is a radio group backed by an integer in
 * preferences. The constructor reads the three stored values, onCreate sizes and places the
 * window, and initMenuDrawer checks the matching buttons before attaching listeners that save each
 * new pick straight back to preferences. One menu entry closes the drawer and records its view id,
 * which the caller reads through getNavItemId after the drawer is dismissed.
 */
package com.zenreno.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

public class MusicMenuDrawer extends Dialog {

    private Activity activity;
    private int mTitle;
    private int mSortBy;
    private int mOrder;
    /**
     * Stays -1 unless the menu entry is tapped, so a caller can tell a plain close from that
     * choice.
     */
    private int navItemId = -1;


    /**
     * Preferences are read once here, so the checked buttons show the values as they were at
     * construction, not at show time.
     */
    public MusicMenuDrawer(Activity activity) {
        super(activity, R.style.MemuDrawer);
        this.activity = activity;
        mTitle = Utils.pref.getInt("musicTitle", 0);
        mSortBy = Utils.pref.getInt("musicSortBy", 0);
        mOrder = Utils.pref.getInt("musicOrder", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_play_menu);
        this.getWindow().getAttributes().windowAnimations = R.style.MenuDrawerAnimation;
        // The window is 220 dp wide and fills the height, and TOP|END pins it to the trailing
        // edge. The transparent window background leaves only the layout's own drawing visible.
        this.getWindow().setLayout(Utils.dp2px(220), WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setGravity(Gravity.TOP | Gravity.END);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initUI();
    }

    private void initUI() {
        findViewById(R.id.menu_nav_back).setOnClickListener(v -> dismiss());
        findViewById(R.id.music_menu_01).setOnClickListener(mClickListener);
        initMenuDrawer();
    }

    /**
     * A tap is dropped when Utils.clickInterval() returns false. Otherwise the id is stored before
     * dismiss, so it is already set by the time anything reacts to the close.
     */
    private final View.OnClickListener mClickListener = v -> {

        if (!Utils.clickInterval()) {
            return;
        }

        if (v.getId() == R.id.music_menu_01) {

            navItemId = v.getId();
            dismiss();
        }
    };

    /**
     * A stored title of 0 checks radio_08 and 1 checks radio_07, the reverse of the button
     * numbering. A value outside a group's cases leaves that group unchecked.
     */
    private void initMenuDrawer() {
        switch (mTitle) {
            case 0:
                ((RadioButton) findViewById(R.id.radio_08)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.radio_07)).setChecked(true);
                break;
        }
        switch (mSortBy) {
            case 0:
                ((RadioButton) findViewById(R.id.radio_01)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.radio_02)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.radio_03)).setChecked(true);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.radio_04)).setChecked(true);
                break;
        }

        switch (mOrder) {
            case 0:
                ((RadioButton) findViewById(R.id.radio_05)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.radio_06)).setChecked(true);
                break;
        }

        // The listeners are attached only after the setChecked calls above, so restoring the saved
        // state does not write the same values back to preferences.
        RadioGroup radioGroup_03 = findViewById(R.id.radioGroup_03);
        radioGroup_03.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_07:
                    Utils.savePrefs("musicTitle", 1);
                    break;
                case R.id.radio_08:
                    Utils.savePrefs("musicTitle", 0);
                    break;
            }
        });

        // Sort key: radio_01 to radio_04 store 0 to 3, the same mapping used when restoring.
        RadioGroup radioGroup_01 = findViewById(R.id.radioGroup_01);
        radioGroup_01.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_01:
                    Utils.savePrefs("musicSortBy", 0);
                    break;
                case R.id.radio_02:
                    Utils.savePrefs("musicSortBy", 1);
                    break;
                case R.id.radio_03:
                    Utils.savePrefs("musicSortBy", 2);
                    break;
                case R.id.radio_04:
                    Utils.savePrefs("musicSortBy", 3);
                    break;
            }
        });
        RadioGroup radioGroup_02 = findViewById(R.id.radioGroup_02);
        radioGroup_02.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_05:
                    Utils.savePrefs("musicOrder", 0);
                    break;
                case R.id.radio_06:
                    Utils.savePrefs("musicOrder", 1);
                    break;
            }
        });
    }

    /**
     * Returns the tapped entry's id, or -1 if the drawer was closed any other way.
     */
    public int getNavItemId() {
        return navItemId;
    }

}
