/*
 * Lets the user browse storage folders and pick files, then returns the picks to the caller.
 * Folder contents load asynchronously through EssFileListTask, which calls back into
 * onFindFileList; that callback updates the current folder, the file list and the breadcrumb
 * trail. Per-row child counts load separately through EssFileCountTask. Sort order, storage root
 * and limits come from the SelectOptions singleton and from preferences. The picks build up in
 * mSelectedFileList across folder changes and go back in an intent extra when a single pick is
 * made or the screen is left from a storage root.
 */
package com.zenreno.lib.filepicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenreno.dialog.FileMenuDrawer;
import com.zenreno.lib.filepicker.adapter.BreadAdapter;
import com.zenreno.lib.filepicker.adapter.FileListAdapter;
import com.zenreno.lib.filepicker.model.BreadModel;
import com.zenreno.lib.filepicker.model.EssFile;
import com.zenreno.lib.filepicker.model.EssFileCountCallBack;
import com.zenreno.lib.filepicker.model.EssFileListCallBack;
import com.zenreno.lib.filepicker.task.EssFileCountTask;
import com.zenreno.lib.filepicker.task.EssFileListTask;
import com.zenreno.lib.filepicker.util.FileUtils;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity serves as the click listener for both adapters, as the callback for both task
 * types, and as the listener for the file adapter's per-row count requests, so every async result
 * comes back through its own methods.
 */
public class SelectFileByBrowserActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener,
        EssFileListCallBack,
        EssFileCountCallBack,
        FileListAdapter.onLoadFileCountListener {

    //back / close button
    private ImageView mEnd;

    //動作列
    private EditText mSearchInput;
    private TextView mTitle;

    //bottom of layout
    private RecyclerView mRecyclerView;
    private FileListAdapter mAdapter;
    private RecyclerView mBreadRecyclerView;
    private BreadAdapter mBreadAdapter;

    //file action
    private EssFileListTask essFileListTask;
    private EssFileCountTask essFileCountTask;
    /**
     * Always kept with a trailing separator, because child paths are built by appending a name
     * plus separator. It starts at the external storage root and is replaced in onCreate when any
     * storage path is found.
     */
    private String mCurFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    private String mSdCardName = "";
    /**
     * Used to build breadcrumbs, to resolve a breadcrumb click to a path, and to decide whether
     * back can go to a parent folder.
     */
    private List<String> mSdCardList;
    private String mTitleString = "";
    private String mHintString = "";
    /**
     * Copies of the "fileSortBy" and "fileOrder" preferences. OpenFileMenu compares them against
     * fresh preference values to detect a change.
     */
    private int mSortBy = 0;
    private int mOrder = 0;
    /**
     * Set just before a storage switch and consumed by the next onFindFileList, which then
     * replaces the breadcrumb trail instead of diffing it.
     */
    private boolean mHasChangeSdCard = false;
    /**
     * Shared by every list task and carried across folder changes. It becomes the result extra on
     * exit.
     */
    private ArrayList<EssFile> mSelectedFileList = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filepicker_home);

        // The title format takes two numbers, the selected count and maxCount. The text differs
        // when the request code is 10001.
        mTitleString = getString(SelectOptions.getInstance().getRequestCode() == 10001 ?
                R.string.music_001 : R.string.ss_011);
        mHintString = getString(SelectOptions.getInstance().getRequestCode() == 10001 ?
                R.string.music_035 : R.string.music_038);
        mSdCardName = Utils.pref.getString("fileSdCardName", getString(R.string.music_003));
        mSortBy = Utils.pref.getInt("fileSortBy", 0);
        mOrder = Utils.pref.getInt("fileOrder", 0);

        // Applied before the first search so the initial listing already uses the saved sort type.
        initSortBy(mSortBy, mOrder);

        //storage path
        mSdCardList = FileUtils.getAllSdPaths(this);
        if (!mSdCardList.isEmpty()) {
            mCurFolder = FileUtils.getChangeSdCard(this, mSdCardName, mSdCardList);
        }

        initUi();
        // The first load is a keyword search with an empty keyword in the current folder.
        searchData("");
        backPressedCallback();
    }

    private void initUi() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //action bar
        mTitle = findViewById(R.id.toolbar_title);
        mTitle.setText(String.format(mTitleString, mSelectedFileList.size(), SelectOptions.getInstance().maxCount));

        mSearchInput = findViewById(R.id.search_input);
        mSearchInput.setHint(mHintString);
        mSearchInput.addTextChangedListener(new AutoTextChangedListener(this));

        mEnd = findViewById(R.id.toolbar_back);
        mEnd.setOnClickListener(v -> backAction());

        findViewById(R.id.toolbar_menu).setOnClickListener(v -> OpenFileMenu());

        findViewById(R.id.toolbar_search).setOnClickListener(v -> OpenActionSearch());

        //RecyclerView 文件列表 & breadcrumb navigator
        mRecyclerView = findViewById(R.id.rcv_file_list);
        mBreadRecyclerView = findViewById(R.id.breadcrumbs_view);

        //檔案列表
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FileListAdapter(new ArrayList<>());
        mAdapter.setLoadFileCountListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Binding attaches the adapter to its RecyclerView, so later calls such as setEmptyView
        // with a layout id can inflate into it.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemClickListener(this);
        //breadcrumb
        mBreadRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mBreadAdapter = new BreadAdapter(new ArrayList<>());
        mBreadRecyclerView.setAdapter(mBreadAdapter);
        mBreadAdapter.bindToRecyclerView(mBreadRecyclerView);
        mBreadAdapter.setOnItemChildClickListener(this);
    }

    //執行file list task
    private void initData() {
        executeListTask(mSelectedFileList,
                mCurFolder,
                SelectOptions.getInstance().getFileTypes(),
                SelectOptions.getInstance().getSortType());
    }

    private void executeListTask(List<EssFile> selectedFileList, String folder, String[] fileTypes, int sortType) {
        essFileListTask = new EssFileListTask(
                selectedFileList, folder, fileTypes, sortType, this);
        essFileListTask.execute();
    }

    //搜索file list
    private void searchData(String keyword) {
        searchListTask(mSelectedFileList,
                mCurFolder,
                keyword,
                SelectOptions.getInstance().getFileTypes(),
                SelectOptions.getInstance().getSortType());
    }

    /**
     * Each call replaces essFileListTask, so only the most recent list task is shut down in
     * onDestroy.
     */
    private void searchListTask(List<EssFile> selectedFileList, String folder, String keyword, String[] fileTypes, int sortType) {
        essFileListTask = new EssFileListTask(
                selectedFileList, folder, keyword, fileTypes, sortType, this);
        essFileListTask.execute();
    }

    //load file list完成
    @Override
    public void onFindFileList(String folder, List<EssFile> fileList) {
        //若是沒有檔案
        if (fileList.isEmpty()) {
            mAdapter.setEmptyView(R.layout.filepicker_empty);
        }
        //update file list
        mCurFolder = folder;
        mAdapter.setNewData(fileList);
        //update breadcrumb navigator
        List<BreadModel> breadModelList = FileUtils.getBreadModeListFromPath(this, mSdCardList, mCurFolder);
        if (mHasChangeSdCard) {
            //更換sdCard
            mBreadAdapter.setNewData(breadModelList);
            mHasChangeSdCard = false;
        } else {
            //updated or subtract
            if (breadModelList.size() > mBreadAdapter.getData().size()) {
                //updated
                List<BreadModel> newBreadModelList = BreadModel.getNewBreadModel(mBreadAdapter.getData(), breadModelList);
                mBreadAdapter.addData(newBreadModelList);
            } else {
                //subtract
                int index = BreadModel.getRemovedBreadModel(mBreadAdapter.getData(), breadModelList);
                if (index > 0) {
                    mBreadAdapter.setNewData(mBreadAdapter.getData().subList(0, index));
                }
            }
        }
        //restore file list vertical scroll position
        mBreadRecyclerView.smoothScrollToPosition(mBreadAdapter.getItemCount() - 1);
        // The list is reset to the top, then scrolled by the offset saved in the last crumb.
        // onItemClick stores that offset before descending, so going back to a parent restores
        // where the user was.
        mRecyclerView.scrollToPosition(0);
        int position = mBreadAdapter.getData().get(mBreadAdapter.getData().size() - 1).getPrePosition();
        mRecyclerView.scrollBy(0, position);
    }

    //子項數量
    @Override
    public void onFindChildFileAndFolderCount(int position, String fileCount, String folderCount) {
        // Refreshes only that row through a payload, so the rest of the item is not rebound.
        mAdapter.getData().get(position).setChildCounts(fileCount, folderCount);
        mAdapter.notifyItemChanged(position, "childCountChanges");
    }

    /**
     * The adapter requests counts row by row. The task runs asynchronously, so the callback writes
     * only if the position is still in range and still holds the same EssFile instance. A folder
     * load in between replaces the data and makes the count stale.
     */
    @Override
    public void onLoadFileCount(int position) {
        final EssFile countFile = mAdapter.getData().get(position);
        essFileCountTask = new EssFileCountTask(
                position, countFile.getAbsolutePath(),
                SelectOptions.getInstance().getFileTypes(),
                (pos, fileCount, folderCount) -> {
                    if (pos < mAdapter.getData().size() && mAdapter.getData().get(pos) == countFile) {
                        onFindChildFileAndFolderCount(pos, fileCount, folderCount);
                    }
                });
        essFileCountTask.execute();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // A breadcrumb button resolves to a folder path. Clicking the current folder does nothing;
        // any other folder is reloaded with the current search keyword kept.
        if (adapter.equals(mBreadAdapter)) {
            //breadcrumb
            if (view.getId() == R.id.btn_bread) {
                String path = FileUtils.getBreadModelListByPosition(this, mSdCardList, mBreadAdapter.getData(), position);
                //若是點擊當前位置
                if (mCurFolder.equals(path)) {
                    return;
                }
                searchListTask(mSelectedFileList,
                        path,
                        mSearchInput.getText().toString().trim(),
                        SelectOptions.getInstance().getFileTypes(),
                        SelectOptions.getInstance().getSortType());
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A directory saves the list's scroll offset into the last crumb, then loads the child.
        // For example, "/storage/emulated/0/" plus "Music" gives "/storage/emulated/0/Music/".
        if (adapter.equals(mAdapter)) {
            EssFile essFile = mAdapter.getData().get(position);
            if (essFile.isDirectory()) {
                //get scroll vertical
                int scrollY = mRecyclerView.computeVerticalScrollOffset();
                mBreadAdapter.getData().get(mBreadAdapter.getData().size() - 1).setPrePosition(scrollY);
                //load file list depend essFile path
                searchListTask(mSelectedFileList,
                        mCurFolder + essFile.getName() + File.separator,
                        mSearchInput.getText().toString().trim(),
                        SelectOptions.getInstance().getFileTypes(),
                        SelectOptions.getInstance().getSortType());
            } else {
                // In single mode the first file tapped is returned immediately as a one-item
                // result, with no check of count or size.
                if (SelectOptions.getInstance().isSingle) {
                    mSelectedFileList.add(essFile);
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("extra_result_selection", mSelectedFileList);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                // Unchecking removes the entry by absolute path, not by instance, because each
                // folder load builds new EssFile objects.
                if (mAdapter.getData().get(position).isChecked()) {
                    int index = findFileIndex(essFile);
                    if (index != -1) {
                        mSelectedFileList.remove(index);
                    }
                } else {
                    //選擇數量判斷
                    if (mSelectedFileList.size() >= SelectOptions.getInstance().maxCount) {
                        Utils.showToast(this,
                                String.format(getString(R.string.music_016), SelectOptions.getInstance().maxCount));
                        return;
                    }
                    //選擇大小單位判斷
                    long fileSize = essFile.getFile().length();
                    long maxFileSize = SelectOptions.getInstance().maxLength;
                    if (fileSize > maxFileSize) {
                        //msg顯示大小單位
                        String msgSize;
                        // The unit follows the limit's size. A limit of 52428800 shows "50MB". A
                        // limit of 1610612736 shows "1.5GB", because 1.5 × 100 is rounded, then
                        // divided by 100.
                        if (maxFileSize < 1073741824L) {
                            msgSize = Math.round(maxFileSize / 1048576F) + "MB";
                        } else {
                            msgSize = Math.round(maxFileSize / 1073741824F * 100) / 100F + "GB";
                        }
                        Utils.showToast(this,
                                String.format(getString(R.string.ss_032), msgSize));
                        return;
                    }
                    mSelectedFileList.add(essFile);
                }
                // The toggle happens only after the selection list has been updated, which keeps
                // row state and mSelectedFileList in step.
                mAdapter.getData().get(position).setChecked(!mAdapter.getData().get(position).isChecked());
                mAdapter.notifyItemChanged(position, "");
                mTitle.setText(String.format(mTitleString, mSelectedFileList.size(), SelectOptions.getInstance().maxCount));
            }
        }
    }

    /**
     * Linear scan comparing absolute paths. Returns the first match, or -1 when the file is not
     * selected.
     */
    private int findFileIndex(EssFile file) {
        int index = -1;
        for (int i = 0; i < mSelectedFileList.size(); i++) {

            String path = mSelectedFileList.get(i).getAbsolutePath();
            String path2 = file.getAbsolutePath();

            if (path.equals(path2)) {
                return i;
            }
        } //end for
        return index;
    }

    /**
     * Each text change starts a new search of the current folder, so every keystroke launches a
     * fresh list task.
     */
    public class AutoTextChangedListener implements TextWatcher {

        Context context;

        public AutoTextChangedListener(Context context) {
            this.context = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // The keyword is read again from the field and trimmed, rather than taken from the
                // callback's CharSequence.
                String key = SelectFileByBrowserActivity.this.mSearchInput.getText().toString().trim();
                SelectFileByBrowserActivity.this.searchData(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void backPressedCallback() {
        // Enabled from the start, so the system back action always goes through backAction.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    /**
     * The order of checks matters: an open search box is closed first. Clearing its text triggers
     * a reload through the watcher.
     */
    private void backAction() {
        //close search action
        if (mSearchInput.getVisibility() == View.VISIBLE) {
            CloseActionSearch();
            return;
        }
        // At a storage root the screen finishes. RESULT_OK and the selection are set only when
        // something was picked; otherwise no result is set.
        if (!FileUtils.canBackParent(mCurFolder, mSdCardList)) {
            if (!mSelectedFileList.isEmpty()) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("extra_result_selection", mSelectedFileList);
                setResult(RESULT_OK, intent);
            }
            finish();
            return;
        }
        //load parent directory file list
        searchListTask(mSelectedFileList,
                new File(mCurFolder).getParentFile().getAbsolutePath() + File.separator,
                mSearchInput.getText().toString().trim(),
                SelectOptions.getInstance().getFileTypes(),
                SelectOptions.getInstance().getSortType());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops only the most recent list and count tasks, because each new task overwrites its
        // field.
        if (essFileListTask != null) {
            essFileListTask.shutDown();
        }
        if (essFileCountTask != null) {
            essFileCountTask.shutDown();
        }
    }

    //選擇全部檔案
    public void selectAllFile() {
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            EssFile essFile = mAdapter.getData().get(i);

            if (!essFile.isDirectory() && !essFile.isChecked()) {
                //判斷是否已達選擇最大值
                if (mSelectedFileList.size() < SelectOptions.getInstance().maxCount) {
                    mSelectedFileList.add(essFile);
                    essFile.setChecked(true);
                }
            }
        }
        // One range refresh covers every row after the batch of state changes.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), "");
        mTitle.setText(String.format(mTitleString, mSelectedFileList.size(), SelectOptions.getInstance().maxCount));
    }

    private void OpenFileMenu() {
        FileMenuDrawer drawer = new FileMenuDrawer(this, mSdCardList, mSdCardName);
        // Runs when the drawer closes. The storage name comes from the drawer, and the sort
        // settings are read back from preferences.
        drawer.setOnDismissListener(dialog -> {
            String sdCardName = drawer.getSdCardName();
            int sortBy = Utils.pref.getInt("fileSortBy", 0);
            int order = Utils.pref.getInt("fileOrder", 0);
            // 判断是否改变排序 & 存储路径
            boolean changeSdCard = mSdCardName.equals(sdCardName);
            boolean changeSortBy = mSortBy == sortBy;
            boolean changeOrder = mOrder == order;

            if (changeSdCard && changeSortBy && changeOrder) {
                return;
            }
            mSdCardName = sdCardName;
            mSortBy = sortBy;
            mOrder = order;
            //update sort by
            if (order == 0) {
                switch (sortBy) {
                    case 0:
                        SelectOptions.getInstance().setSortType(0);
                        break;
                    case 1:
                        SelectOptions.getInstance().setSortType(3);
                        break;
                    case 2:
                        SelectOptions.getInstance().setSortType(4);
                        break;
                    case 3:
                        SelectOptions.getInstance().setSortType(6);
                        break;
                    default:
                        break;
                }
            } else if (order == 1) {
                switch (sortBy) {
                    case 0:
                        SelectOptions.getInstance().setSortType(1);
                        break;
                    case 1:
                        SelectOptions.getInstance().setSortType(2);
                        break;
                    case 2:
                        SelectOptions.getInstance().setSortType(5);
                        break;
                    case 3:
                        SelectOptions.getInstance().setSortType(7);
                        break;
                    default:
                        break;
                }
            }
            //update sdcard
            if (!changeSdCard) {
                mHasChangeSdCard = true;
                String changePath = FileUtils.getChangeSdCard(this, mSdCardName, mSdCardList);
                searchListTask(mSelectedFileList,
                        changePath,
                        "",
                        SelectOptions.getInstance().getFileTypes(),
                        SelectOptions.getInstance().getSortType());
            } else {
                //重新讀取列表
                mBreadAdapter.getData().get(mBreadAdapter.getData().size() - 1).setPrePosition(0);
                searchListTask(mSelectedFileList,
                        mCurFolder,
                        mSearchInput.getText().toString().trim(),
                        SelectOptions.getInstance().getFileTypes(),
                        SelectOptions.getInstance().getSortType());
            }
        });
        drawer.show();
    }

    /**
     * Translates the saved sort field and direction into SelectOptions' sort type. Unknown values
     * leave it as it was.
     */
    private void initSortBy(int sortBy, int order) {
        if (order == 0) {
            switch (sortBy) {
                case 0:
                    SelectOptions.getInstance().setSortType(0);
                    break;
                case 1:
                    SelectOptions.getInstance().setSortType(3);
                    break;
                case 2:
                    SelectOptions.getInstance().setSortType(4);
                    break;
                case 3:
                    SelectOptions.getInstance().setSortType(6);
                    break;
                default:
                    break;
            }
        } else if (order == 1) {
            switch (sortBy) {
                case 0:
                    SelectOptions.getInstance().setSortType(1);
                    break;
                case 1:
                    SelectOptions.getInstance().setSortType(2);
                    break;
                case 2:
                    SelectOptions.getInstance().setSortType(5);
                    break;
                case 3:
                    SelectOptions.getInstance().setSortType(7);
                    break;
                default:
                    break;
            }
        }
    }

    private void OpenActionSearch() {
        // backAction checks this field's visibility to decide whether search is open.
        Utils.fadeInAnimation(mSearchInput, 400L);
        mEnd.setImageResource(R.drawable.ic_action_close_a);
        mSearchInput.requestFocus();
    }

    private void CloseActionSearch() {
        Utils.fadeOutAnimation(mSearchInput, 400L);
        mEnd.setImageResource(R.drawable.ic_action_back_a);
        // Clearing is skipped when the box is already empty, because setText would fire the
        // watcher and reload the folder for nothing.
        if (mSearchInput.length() > 0)
            mSearchInput.setText("");
    }

    /***
     * 設定background的透明度
     * @param bgAlpha 透明度 (0.0~1.0)
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Changes the alpha of the whole activity window, not of one view.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
