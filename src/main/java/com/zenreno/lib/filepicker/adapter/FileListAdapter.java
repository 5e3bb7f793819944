/*
 * Binds each EssFile to a browser row, with a folder branch and a file branch. Folder counts are
 * filled lazily: while a folder's child count is still null the row shows blank info and asks
 * mLoadFileCountListener to load it for the row's layout position. Once the counts are stored on
 * the EssFile with setChildCounts, the next bind of that row takes the count branch instead.
 */
package com.zenreno.lib.filepicker.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenreno.lib.filepicker.model.EssFile;
import com.zenreno.lib.filepicker.util.FileSizeUtil;
import com.zenreno.tagndiary.R;

import java.util.List;

/**
 * Rows of the file browser. A folder shows how many files and folders it holds; the counts are
 * asked for through onLoadFileCountListener the first time its row is shown. A file shows its
 * size and whether it is picked.
 */
public class FileListAdapter extends BaseQuickAdapter<EssFile, BaseViewHolder> {

    private onLoadFileCountListener mLoadFileCountListener;

    public interface onLoadFileCountListener {
        void onLoadFileCount(int position);
    }

    public FileListAdapter(List<EssFile> data) {
        super(R.layout.filepicker_item_file, data);
    }

    public void setLoadFileCountListener(onLoadFileCountListener listener) {
        mLoadFileCountListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, EssFile item) {
        helper.setText(R.id.filepicker_name, item.getName());
        if (item.isDirectory()) {
            helper.setImageResource(R.id.filepicker_icon, R.drawable.ic_action_folder_a);
            helper.setGone(R.id.filepicker_check, false);
            // A null count means the counts were not loaded yet; with no listener set, the info
            // stays blank and every later bind lands here again.
            if (item.getChildFileCount() == null) {
                helper.setText(R.id.filepicker_info, "");
                if (mLoadFileCountListener != null) mLoadFileCountListener.onLoadFileCount(helper.getLayoutPosition());
            } else {
                helper.setText(R.id.filepicker_info, helper.itemView.getContext().getString(
                        R.string.filepicker_child_count, item.getChildFileCount(), item.getChildFolderCount()));
            }
        } else {
            helper.setImageResource(R.id.filepicker_icon, item.getMimeType().startsWith("audio") ? R.drawable.iv_sound : R.drawable.iv_file);
            // A file's info is its length in short form, e.g. 1536 bytes gives 1536 / 1024 = 1.5,
            // shown as "1.5KB".
            helper.setText(R.id.filepicker_info, FileSizeUtil.getAutoFileOrFilesSize(item.getFile()));
            helper.setGone(R.id.filepicker_check, true);
            helper.setChecked(R.id.filepicker_check, item.isChecked());
        }
    }
}
