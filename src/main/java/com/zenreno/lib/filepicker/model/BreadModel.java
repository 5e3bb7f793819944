package com.zenreno.lib.filepicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One breadcrumb of the file browser: a storage name or a folder name, with the list's scroll
 * offset saved when that folder was left.
 */
public class BreadModel {

    private final String mCurName;
    private int mPrePosition;

    public BreadModel(String curName) {
        mCurName = curName;
    }

    public String getCurName() {
        return mCurName;
    }

    public int getPrePosition() {
        return mPrePosition;
    }

    public void setPrePosition(int prePosition) {
        mPrePosition = prePosition;
    }

    /**
     * The crumbs of the new path that come after the old ones (the folders entered).
     */
    public static List<BreadModel> getNewBreadModel(List<BreadModel> oldList, List<BreadModel> newList) {
        return new ArrayList<>(newList.subList(Math.min(oldList.size(), newList.size()), newList.size()));
    }

    /**
     * How many leading crumbs the old and the new path share by name; the old list is cut there.
     */
    public static int getRemovedBreadModel(List<BreadModel> oldList, List<BreadModel> newList) {
        int i = 0;
        while (i < oldList.size() && i < newList.size()
                && oldList.get(i).getCurName().equals(newList.get(i).getCurName())) {
            i++;
        }
        return i;
    }
}
