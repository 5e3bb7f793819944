package com.zenreno.lib.filepicker.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenreno.lib.filepicker.model.BreadModel;
import com.zenreno.tagndiary.R;

import java.util.List;

/**
 * The breadcrumb strip of the file browser; a click on a crumb's name (R.id.btn_bread) goes to the
 * OnItemChildClickListener.
 */
public class BreadAdapter extends BaseQuickAdapter<BreadModel, BaseViewHolder> {

    public BreadAdapter(List<BreadModel> data) {
        super(R.layout.filepicker_item_bread, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BreadModel item) {
        helper.setText(R.id.btn_bread, item.getCurName());
        helper.addOnClickListener(R.id.btn_bread);
    }
}
