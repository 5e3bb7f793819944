/*
 * Each setter writes straight into the shared SelectOptions and returns this for chaining. start
 * only launches the browser screen for a result.
 */
package com.zenreno.lib.filepicker;

import android.app.Activity;
import android.content.Intent;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

/**
 * Fills SelectOptions and starts SelectFileByBrowserActivity for a result; the picked files come
 * back as "extra_result_selection".
 */
public class SelectCreator {

    private final Activity activity;
    /**
     * A shared instance: values not set here keep whatever an earlier picker left.
     */
    private final SelectOptions options = SelectOptions.getInstance();

    SelectCreator(Activity activity) {
        this.activity = activity;
    }

    public SelectCreator setMaxCount(int maxCount) {
        options.maxCount = maxCount;
        return this;
    }

    public SelectCreator setFileTypes(String... fileTypes) {
        options.mFileTypes = fileTypes;
        return this;
    }

    public SelectCreator requestCode(int requestCode) {
        options.mRequestCode = requestCode;
        return this;
    }

    /**
     * Uses the request code stored in the shared options, so requestCode should be called before
     * start.
     */
    public void start() {
        Utils.callActivityForResult(activity, new Intent(activity, SelectFileByBrowserActivity.class), options.mRequestCode, R.anim.n_fade_in);
    }
}
