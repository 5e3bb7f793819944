package com.zenreno.tagndiary;

import android.os.Environment;

import androidx.core.content.FileProvider;

import com.zenreno.sqlite.helper.TagNDBHelper;
import com.zenreno.utils.Utils;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's own BaseApplication on a device whose external storage is mounted, as a phone's is.
 * Each test is a new start of the app, so the static state of the last one is dropped first.
 */
public class DeviceApplication extends BaseApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the folders it shares in a static cache; a new process starts without it.
        dropFileProviderRoots();
        Utils.pref = null;
        Utils.db = TagNDBHelper.reInstance(this);
        super.onCreate();
    }

    private static void dropFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
