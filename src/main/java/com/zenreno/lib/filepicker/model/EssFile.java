/*
 * A path-based snapshot of one file or folder. Path, mime type and directory flag are fixed when
 * it is built from a File; the checked flag and the two child counts change while the browser
 * runs. It crosses a Parcel by writing the six fields and reading them back in the same order.
 */
package com.zenreno.lib.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenreno.lib.filepicker.util.FileUtils;

import java.io.File;

/**
 * One file or folder of the file browser. It is returned to the caller in the
 * "extra_result_selection" list, so it is Parcelable.
 */
public class EssFile implements Parcelable {

    private final String mFilePath;
    private final String mMimeType;
    private final boolean mIsDirectory;
    private boolean mIsChecked;
    private String mChildFileCount;
    private String mChildFolderCount;

    public EssFile(File file) {
        // Only the path is kept; getFile and getName build a new File from it on each call, so a
        // file's size and modification time are read from disk when asked for.
        mFilePath = file.getAbsolutePath();
        // Read once here; later changes on disk do not update it.
        mIsDirectory = file.isDirectory();
        mMimeType = FileUtils.getMimeType(mFilePath);
    }

    protected EssFile(Parcel in) {
        mFilePath = in.readString();
        mMimeType = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, as writeToParcel writes
        // it.
        mIsDirectory = in.readByte() != 0;
        mIsChecked = in.readByte() != 0;
        mChildFileCount = in.readString();
        mChildFolderCount = in.readString();
    }

    public static final Creator<EssFile> CREATOR = new Creator<EssFile>() {
        @Override
        public EssFile createFromParcel(Parcel in) {
            return new EssFile(in);
        }

        @Override
        public EssFile[] newArray(int size) {
            return new EssFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field by field, or values are read into
        // the wrong fields.
        dest.writeString(mFilePath);
        dest.writeString(mMimeType);
        dest.writeByte((byte) (mIsDirectory ? 1 : 0));
        dest.writeByte((byte) (mIsChecked ? 1 : 0));
        dest.writeString(mChildFileCount);
        dest.writeString(mChildFolderCount);
    }

    public String getAbsolutePath() {
        return mFilePath;
    }

    public File getFile() {
        return new File(mFilePath);
    }

    public String getName() {
        return new File(mFilePath).getName();
    }

    public String getMimeType() {
        return mMimeType;
    }

    public boolean isDirectory() {
        return mIsDirectory;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    /**
     * Null until the folder's counts were loaded.
     */
    public String getChildFileCount() {
        return mChildFileCount;
    }

    public String getChildFolderCount() {
        return mChildFolderCount;
    }

    public void setChildCounts(String fileCount, String folderCount) {
        mChildFileCount = fileCount;
        mChildFolderCount = folderCount;
    }
}
