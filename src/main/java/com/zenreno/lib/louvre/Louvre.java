/*
 * Builder for the picker: it keeps a request code and a selection limit, then open passes both to
 * GalleryActivity.startActivity with a null last argument.
 */
package com.zenreno.lib.louvre;

import android.app.Activity;

import com.zenreno.lib.louvre.home.GalleryActivity;



/**
 * Opens the image picker, GalleryActivity, for a result.
 */
public class Louvre {
    private final Activity activity;
    /**
     * requestCode and maxSelection stay 0 until their setters run.
     */
    private int requestCode;
    private int maxSelection;

    private Louvre(Activity activity) {
        this.activity = activity;
    }

    public static Louvre init(Activity activity) {
        return new Louvre(activity);
    }

    public Louvre setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Louvre setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
        return this;
    }

    public void open() {
        GalleryActivity.startActivity(activity, requestCode, maxSelection, null);
    }
}
