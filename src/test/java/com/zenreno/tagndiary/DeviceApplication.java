package com.zenreno.tagndiary;

import android.os.Environment;

import androidx.core.content.FileProvider;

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
        forgetFileProviderRoots();
        super.onCreate();
    }

    /** FileProvider keeps its roots in a static cache, which would still point at the last test's folders. */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
