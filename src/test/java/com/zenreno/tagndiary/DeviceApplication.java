package com.zenreno.tagndiary;

import android.os.Environment;

import com.zenreno.sqlite.helper.TagNDBHelper;
import com.zenreno.utils.Utils;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's own BaseApplication on a device whose external storage is mounted, as a phone's is.
 * Each test is a new start of the app, so the static state of the last one is dropped first.
 */
public class DeviceApplication extends BaseApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Utils.pref = null;
        Utils.db = TagNDBHelper.reInstance(this);
        super.onCreate();
    }
}
