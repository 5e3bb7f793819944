/*
 * Only starts the builder chain. from wraps the activity, and chooseForBrowser hands it to a new
 * SelectCreator, which sets options and launches.
 */
package com.zenreno.lib.filepicker;

import android.app.Activity;

/**
 * Entry point of the file browser: FilePicker.from(activity).chooseForBrowser()...start().
 */
public class FilePicker {

    private final Activity activity;

    private FilePicker(Activity activity) {
        this.activity = activity;
    }

    public static FilePicker from(Activity activity) {
        return new FilePicker(activity);
    }

    public SelectCreator chooseForBrowser() {
        return new SelectCreator(activity);
    }
}
