package com.zenreno.lib.filepicker.model;

/**
 * Receives how many listed files and folders one folder row holds, on the main thread.
 */
public interface EssFileCountCallBack {
    void onFindChildFileAndFolderCount(int position, String fileCount, String folderCount);
}
