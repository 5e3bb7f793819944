package com.zenreno.lib.filepicker.model;

import java.util.List;

/**
 * Receives the entries of a listed folder, on the main thread.
 */
public interface EssFileListCallBack {
    void onFindFileList(String folder, List<EssFile> fileList);
}
