/*
 * Lists storage names as checkable rows; a row is checked when its name equals the name given at
 * construction, which is final, so moving the check takes a new adapter.
 */
package com.zenreno.lib.filepicker.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenreno.tagndiary.R;

import java.util.List;

/**
 * The storages to browse, by name; the one in use is checked.
 */
public class SelectSdcardAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private final String mSelectedName;

    public SelectSdcardAdapter(List<String> sdCardNames, String selectedName) {
        super(R.layout.filepicker_item_sdcard, sdCardNames);
        mSelectedName = selectedName;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.filepicker_sdcard, item);
        helper.setChecked(R.id.filepicker_sdcard, item.equals(mSelectedName));
    }
}
