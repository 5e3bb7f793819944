/*
 * Shows a side menu for the file picker that lets the user pick a storage root, change the sort
 * field and order, or select all files. onCreate sizes and anchors the window, then initUI wires
 * the buttons, fills the storage list and restores the sort choices from stored settings. Each
 * radio change and each storage pick is saved at once under a settings key. A storage pick also
 * updates the field that getSdCardName reads back.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.lib.filepicker.SelectFileByBrowserActivity;
import com.zenreno.lib.filepicker.SelectOptions;
import com.zenreno.lib.filepicker.adapter.SelectSdcardAdapter;
import com.zenreno.lib.filepicker.util.FileUtils;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.List;

public class FileMenuDrawer extends Dialog {

    Context c;
    List<String> mSdCardList;
    String mSdCardName;

    public FileMenuDrawer(Context context, List<String> sdCardList, String sdCardName) {
        super(context, R.style.MemuDrawer);
        c = context;
        mSdCardList = sdCardList;
        mSdCardName = sdCardName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filepicker_menu);

        getWindow().getAttributes().windowAnimations = R.style.MenuDrawerAnimation;
        // Fixed 220 dp width at full height, anchored top-end, with a transparent window
        // background so only the inflated layout shows.
        getWindow().setLayout(Utils.dp2px(220), WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.TOP | Gravity.END);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initUI();
    }

    private void initUI() {
        findViewById(R.id.menu_nav_back).setOnClickListener(view -> dismiss());
        // Requires the context to be a SelectFileByBrowserActivity; any other context fails with a
        // ClassCastException when this item is tapped.
        findViewById(R.id.file_menu_01).setOnClickListener(view -> {
            ((SelectFileByBrowserActivity) c).selectAllFile();
            dismiss();
        });

        // The info entry is hidden only for one specific request code held by the shared
        // SelectOptions instance.
        findViewById(R.id.menu_nav_info).setVisibility(SelectOptions.getInstance().getRequestCode() == 10001 ? View.GONE : View.VISIBLE);
        initMenuSdCard();
        initMenuDrawer();
    }

    private void initMenuDrawer() {
        // Stored values outside 0–3 for the sort field or 0–1 for the order leave that group with
        // no radio button checked.
        int sortBy = Utils.pref.getInt("fileSortBy", 0);
        int order = Utils.pref.getInt("fileOrder", 0);

        switch (sortBy) {
            case 0:
                ((RadioButton)findViewById(R.id.radio_01)).setChecked(true);
                break;
            case 1:
                ((RadioButton)findViewById(R.id.radio_02)).setChecked(true);
                break;
            case 2:
                ((RadioButton)findViewById(R.id.radio_03)).setChecked(true);
                break;
            case 3:
                ((RadioButton)findViewById(R.id.radio_04)).setChecked(true);
                break;
        }

        switch (order) {
            case 0:
                ((RadioButton)findViewById(R.id.radio_05)).setChecked(true);
                break;
            case 1:
                ((RadioButton)findViewById(R.id.radio_06)).setChecked(true);
                break;
        }

        ((RadioGroup) findViewById(R.id.radioGroup_01)).setOnCheckedChangeListener((group, checkedId) -> {
           // Both group listeners are attached only after the initial checks above, so restoring
           // the stored choice does not save it again; each id maps back to the same index the
           // restore switch uses.
           switch (checkedId) {
               case R.id.radio_01:
                   Utils.savePrefs("fileSortBy", 0);
                   break;
               case R.id.radio_02:
                   Utils.savePrefs("fileSortBy", 1);
                   break;
               case R.id.radio_03:
                   Utils.savePrefs("fileSortBy", 2);
                   break;
               case R.id.radio_04:
                   Utils.savePrefs("fileSortBy", 3);
                   break;
           }
        });

        ((RadioGroup) findViewById(R.id.radioGroup_02)).setOnCheckedChangeListener((group, checkedId) -> {
            // radio_05 stores order 0 and radio_06 stores order 1, matching the restore switch
            // above.
            switch (checkedId) {
                case R.id.radio_05:
                    Utils.savePrefs("fileOrder", 0);
                    break;
                case R.id.radio_06:
                    Utils.savePrefs("fileOrder", 1);
                    break;
            }
        });


    }

    private void initMenuSdCard() {
        RecyclerView recyclerView = findViewById(R.id.rcv_pop_select_sdcard);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(c));

        // The list comes from FileUtils.getAllSdCardList given the passed list; the adapter also
        // receives the current name.
        final SelectSdcardAdapter adapter = new SelectSdcardAdapter(FileUtils.getAllSdCardList(c, mSdCardList), mSdCardName);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);

        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // Items are cast to String, so the adapter data must hold storage names; the pick is
            // saved and the dialog closes, after which getSdCardName returns it.
            Object o = adapter.getData().get(position);
            mSdCardName = (String) o;
            Utils.savePrefs("fileSdCardName", mSdCardName);
            dismiss();
        });
    }

    /**
     * Returns the name passed in, unless a storage entry was tapped.
     */
    public String getSdCardName() {
        return mSdCardName;
    }
}
