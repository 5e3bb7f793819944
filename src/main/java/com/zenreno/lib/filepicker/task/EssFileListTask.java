/*
 * Builds the list on a worker thread and hands it, with the folder path, to the callback unless
 * the task was cancelled. The selected paths are copied into a set first, so marking each entry is
 * one lookup and never reads the caller's list later. The keyword is lowercased once in the
 * default locale, and each name is lowercased the same way before the contains test.
 */
package com.zenreno.lib.filepicker.task;

import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.filepicker.model.EssFile;
import com.zenreno.lib.filepicker.model.EssFileListCallBack;
import com.zenreno.lib.filepicker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lists a folder in the background: its folders and the files of the given types (hidden ones
 * left out), only names containing the keyword when one is given, folders first, in the sort
 * order. Entries whose path is in the selection come back checked.
 */
public class EssFileListTask extends AsyncTaskExecutorService<Void, Void, List<EssFile>> {

    private final Set<String> mSelectedPaths = new HashSet<>();
    private final String mFolder;
    private final String mKeyword;
    private final String[] mFileTypes;
    private final int mSortType;
    private final EssFileListCallBack mCallBack;

    public EssFileListTask(List<EssFile> selectedFileList, String folder, String[] fileTypes, int sortType, EssFileListCallBack callBack) {
        this(selectedFileList, folder, "", fileTypes, sortType, callBack);
    }

    public EssFileListTask(List<EssFile> selectedFileList, String folder, String keyword, String[] fileTypes, int sortType, EssFileListCallBack callBack) {
        // Copied here, on the caller's thread, because the caller keeps changing its list.
        for (EssFile file : selectedFileList) mSelectedPaths.add(file.getAbsolutePath());
        mFolder = folder;
        // A null keyword becomes empty, which turns the name filter off.
        mKeyword = keyword == null ? "" : keyword.toLowerCase(Locale.getDefault());
        mFileTypes = fileTypes;
        mSortType = sortType;
        mCallBack = callBack;
    }

    @Override
    protected List<EssFile> doInBackground(Void unused) {
        List<EssFile> list = new ArrayList<>();
        File[] files = new File(mFolder).listFiles();
        // A missing or unreadable folder yields an empty list.
        if (files == null) return list;
        for (File file : files) {
            if (file.isHidden()) continue;
            if (!file.isDirectory() && !FileUtils.isFileType(file.getName(), mFileTypes)) continue;
            if (!mKeyword.isEmpty() && !file.getName().toLowerCase(Locale.getDefault()).contains(mKeyword)) continue;
            EssFile essFile = new EssFile(file);
            essFile.setChecked(mSelectedPaths.contains(essFile.getAbsolutePath()));
            list.add(essFile);
        }
        list.sort(getComparator(mSortType));
        return list;
    }

    private static Comparator<EssFile> getComparator(int sortType) {
        Comparator<EssFile> byName = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
        Comparator<EssFile> order;
        // sortType packs key and direction: sortType / 2 picks the key (0 name, 1 modified time, 2
        // size, 3 extension, any other value name) and an odd sortType reverses it. For example 5
        // gives 5 / 2 = 2, size, and 5 % 2 = 1, largest first.
        switch (sortType / 2) {
            case 1:
                order = Comparator.comparingLong(f -> f.getFile().lastModified());
                break;
            case 2:
                // Every folder counts as size 0, so among folders the name tiebreak decides.
                order = Comparator.comparingLong(f -> f.isDirectory() ? 0 : f.getFile().length());
                break;
            case 3:
                order = (a, b) -> extension(a).compareToIgnoreCase(extension(b));
                break;
            default:
                order = byName;
                break;
        }
        order = order.thenComparing(byName);
        // Reversing also flips the name tiebreak, but not the folders-first rule applied after it.
        if (sortType % 2 == 1) order = order.reversed();
        // Folders always come before files.
        return Comparator.comparing((EssFile f) -> !f.isDirectory()).thenComparing(order);
    }

    private static String extension(EssFile file) {
        int dot = file.getName().lastIndexOf('.');
        // Folders and names without a dot get an empty extension, which sorts before any other.
        return file.isDirectory() || dot < 0 ? "" : file.getName().substring(dot + 1);
    }

    @Override
    protected void onPostExecute(List<EssFile> list) {
        if (!isCancelled()) mCallBack.onFindFileList(mFolder, list);
    }
}
