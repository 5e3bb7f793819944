package com.zenreno.lib.filepicker;

/**
 * Options of the file browser, shared by its screens through one instance: which extensions are
 * listed, how many files may be picked and how large each may be, the sort order and the request
 * code the picker was started with.
 */
public class SelectOptions {

    private static final SelectOptions INSTANCE = new SelectOptions();

    /** Extensions without the dot, compared ignoring case; empty lists every file. */
    String[] mFileTypes = new String[0];
    /** The caller's request code; 10001 is the music picker. */
    int mRequestCode;
    /** 0/1 name, 2/3 date, 4/5 size, 6/7 extension; even ascending, odd descending. */
    private int mSortType;

    public int maxCount = 10;
    /** Largest file that may be picked, in bytes (50 MB). */
    public long maxLength = 52428800L;
    /** Single mode returns at the first file clicked. */
    public boolean isSingle = false;

    public static SelectOptions getInstance() {
        return INSTANCE;
    }

    public String[] getFileTypes() {
        return mFileTypes;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public int getSortType() {
        return mSortType;
    }

    public void setSortType(int sortType) {
        mSortType = sortType;
    }
}
