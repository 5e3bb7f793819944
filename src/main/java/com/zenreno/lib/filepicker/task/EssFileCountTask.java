/*
 * Counts one folder's entries off the main thread by the same hidden and type rules the list task
 * uses. The counts reach the callback as strings, with the row position the task was started for,
 * unless the task was cancelled.
 */
package com.zenreno.lib.filepicker.task;

import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.filepicker.model.EssFileCountCallBack;
import com.zenreno.lib.filepicker.util.FileUtils;

import java.io.File;

/**
 * Counts, in the background, the entries a folder row would list when opened: files of the given
 * types and folders, hidden ones left out.
 */
public class EssFileCountTask extends AsyncTaskExecutorService<Void, Void, int[]> {

    private final int mPosition;
    private final String mFolderPath;
    private final String[] mFileTypes;
    private final EssFileCountCallBack mCallBack;

    public EssFileCountTask(int position, String folderPath, String[] fileTypes, EssFileCountCallBack callBack) {
        mPosition = position;
        mFolderPath = folderPath;
        mFileTypes = fileTypes;
        mCallBack = callBack;
    }

    @Override
    protected int[] doInBackground(Void unused) {
        int fileCount = 0, folderCount = 0;
        File[] files = new File(mFolderPath).listFiles();
        // listFiles gives null for a missing, unreadable or non-folder path; both counts then stay
        // 0.
        if (files != null) {
            for (File file : files) {
                if (file.isHidden()) continue;
                // Folders are counted whatever their name; the type filter applies only to files.
                if (file.isDirectory()) folderCount++;
                else if (FileUtils.isFileType(file.getName(), mFileTypes)) fileCount++;
            }
        }
        return new int[]{fileCount, folderCount};
    }

    @Override
    protected void onPostExecute(int[] counts) {
        if (!isCancelled())
            mCallBack.onFindChildFileAndFolderCount(mPosition, String.valueOf(counts[0]), String.valueOf(counts[1]));
    }
}
