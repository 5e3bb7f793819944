/*
 * Process-wide startup: MultiDex is installed when the base context attaches, then onCreate fills
 * the shared static state in Utils and PathUtils that the rest of the app reads. That covers the
 * database, preferences, language, date format, screen size, lock flag, API key, app folders and
 * the app typeface chosen in preferences.
 */
package com.zenreno.tagndiary;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;

public class BaseApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initUtils();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate so secondary dex classes can be loaded by the startup code.
        MultiDex.install(this);
    }

    private void initUtils() {
        Utils.initDbInstance(this);
        Utils.initPreferences(this);
        Utils.getLanguage(this);
        Utils.initDateTimeFormat();
        Utils.getScreenSize(this);
        Utils.lockState = true;

        Utils.google_api_key = getString(R.string.google_api_key_release);

        // DirPath runs before CreateFolder and before the font path lookup below.
        PathUtils.DirPath(this);
        PathUtils.CreateFolder();

        String appTypeface = Utils.pref.getString("appFont", "Default");
        // The default is set first and kept unless the preference names a non-default font file
        // that exists; any exception while loading it or setting up ViewPump falls back to the
        // default.
        Utils.appTypeface = Typeface.DEFAULT;
        if (!TextUtils.isEmpty(appTypeface) && !"Default".equals(appTypeface) && new File(PathUtils.DIRECTORY_FONT + appTypeface).exists()) {
            try {
                Utils.appTypeface = Typeface.createFromFile(PathUtils.DIRECTORY_FONT + appTypeface);
                ViewPump.init(ViewPump.builder()
                        .addInterceptor(new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath(PathUtils.DIRECTORY_FONT + appTypeface)
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()
                        ))
                        .build());
            } catch (Exception e) {
                Utils.appTypeface = Typeface.DEFAULT;
            }
        }
    }
}
