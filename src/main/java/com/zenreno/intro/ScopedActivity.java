/*
 * Moves the app's files from a "tagndiary" folder at the root of shared external storage into the
 * app-specific external files directory, then opens TagNDiaryActivity. A ViewPager with paging
 * switched off holds the pages. The explanation page comes first until "scopedInfo" is saved, and
 * the migration page is appended after it or shown alone. The migration page asks for write
 * permission and then runs ScopedStorageAsync, which copies every file, deletes the sources and
 * removes the old tree. On success it stores "scopedStorage" so SplashScreen skips this activity;
 * on failure it swaps the running view for the failure view.
 */
package com.zenreno.intro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenreno.diary.SwipeViewPager;
import com.zenreno.lib.loadingview.CircularLoadingView;
import com.zenreno.sync.SyncActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class ScopedActivity extends SyncActivity {

    /**
     * The adapter also listens for page changes, so it tracks the position that moveNextPage steps
     * from.
     */
    SplashPagerAdapter mAdapter;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is 0 until the
     * first press.
     */
    private long pressTime;
    SwipeViewPager vPager;

    /**
     * These three views are bound in startScopedStorage and read by the ScopedStorageAsync
     * callbacks, so they must be set before the task runs.
     */
    CircularLoadingView loading;
    LinearLayout running;
    LinearLayout failure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scoped_activity);
        vPager = (SwipeViewPager) findViewById(R.id.splash_viewPager);
        viewPagerScrollSpeed();

        mAdapter = new SplashPagerAdapter();
        vPager.setAdapter(mAdapter);
        vPager.addOnPageChangeListener(mAdapter);

        setupViewPager();
    }

    private void setupViewPager() {
        // Before "scopedInfo" is saved, only the info page is added here; the storage page is
        // appended when the user confirms.
        if (!Utils.pref.getBoolean("scopedInfo", false)) {
            // 스코프 스토리지 설명
            addPagerScopedInfo();

        } else  {
            // 스코프 스토리지 찾기
            addPagerScopedStorage();
        }

    }

    private void viewPagerScrollSpeed() {
        try {
            // Swaps ViewPager's private mScroller for a ViewpagerSpeedScroller through reflection;
            // if the lookup or set throws, the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            ViewpagerSpeedScroller scroller = new ViewpagerSpeedScroller(this);
            mScroller.set(vPager, scroller);

        } catch (Exception e) {
        }
    }

    /**
     * Paging is turned on only around setCurrentItem and turned off again, so the pager is always
     * left with paging disabled after a programmatic move.
     */
    private void viewPagerCurrentItem(int item, boolean smo) {
        vPager.setPagingEnabled(true);
        vPager.setCurrentItem(item, smo);
        vPager.setPagingEnabled(false);
    }

    private void moveNextPage() {
        // Relies on onPageSelected having updated the position. For example, from the info page at
        // 0 it moves to 1, the storage page just appended.
        int cCurrnetPosition = mAdapter.getCurrentPosition();
        viewPagerCurrentItem(cCurrnetPosition + 1, true);
    }

    //--------------------------------------------------------------------------

    private void addPagerScopedInfo() {
        // Inflated with no parent because instantiateItem attaches the view to the pager later.
        NestedScrollView scoped_main = (NestedScrollView) getLayoutInflater().inflate(R.layout.scoped_info, null);
        mAdapter.addView(scoped_main);
        // Needed so getCount reports the new page before any move to it.
        mAdapter.notifyDataSetChanged();
        startScopedStorageInfo(scoped_main);
    }

    private void startScopedStorageInfo(View scoped_main) {
        // 이메일로 문의하기
        scoped_main.findViewById(R.id.scoped_email).setOnClickListener(v -> Utils.sendEmail(this));
        // 스코프 스토리지 정보 확인했엇요
        scoped_main.findViewById(R.id.scoped_info_ok).setOnClickListener(v -> {
            Utils.savePrefs("scopedInfo", true);
            // 스코프 스토리지로 이동하기
            addPagerScopedStorage();
            moveNextPage();
        });
    }

    private void addPagerScopedStorage() {
        LinearLayout scoped_main = (LinearLayout) getLayoutInflater().inflate(R.layout.scoped_stroage, null);
        mAdapter.addView(scoped_main);
        mAdapter.notifyDataSetChanged();

        startScopedStorage(scoped_main);
    }

    private void startScopedStorage(View scoped_main) {
        loading = (CircularLoadingView) scoped_main.findViewById(R.id.scoped_loading);

        running = (LinearLayout) scoped_main.findViewById(R.id.scoped_running);
        failure = (LinearLayout) scoped_main.findViewById(R.id.scoped_failure);

        // 히든 메뉴
        scoped_main.findViewById(R.id.android_logo).setOnLongClickListener(v -> {
            startMainActivity();
            return true;
        });
        // 이메일로 문의하기
        scoped_main.findViewById(R.id.scoped_email).setOnClickListener(v -> Utils.sendEmail(this));

        // 권한 확인하기
        if (checkWritePermission(1001)) {
            // Waits 1200 ms, then runs the task on the shared thread pool.
            new Handler().postDelayed(() -> new ScopedStorageAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR),1200);
        }
    }

    /**
     * An inner, non-static class, so it uses the activity's getExternalFilesDir and its loading,
     * running and failure fields.
     */
    public class ScopedStorageAsync extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Resolved once when the task is constructed.
         */
        final String OLD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tagndiary" ;

        @Override
        protected void onPreExecute() {
            loading.startAnim();
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                File old_dir = new File(OLD_PATH);
                File new_dir = getExternalFilesDir(null);
                if (new_dir == null) return false;

                scopedMoveDirectory(old_dir, new_dir);

            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean results) {
            loading.stopAnim();
            loading.setVisibility(View.INVISIBLE);

            if (results) {
                // With this flag saved, SplashScreen opens TagNDiaryActivity directly on later
                // launches.
                Utils.savePrefs("scopedStorage",true);

                startMainActivity();

            } else {
                // 실패
                running.setVisibility(View.GONE);
                failure.setVisibility(View.VISIBLE);

            }

        }
    }

    private void scopedMoveDirectory(File old_dir, File new_dir) throws Exception {
        // The old tree is removed only after the whole copy succeeds. A failed copy becomes an
        // exception, which doInBackground turns into false.
        if (!old_dir.exists()) return;
        if (scopedCopyDelete(old_dir, new_dir)) {
            scopedRemoveDirectory(old_dir);
        } else {
            throw new Exception();
        }
    }

    /**
     * Copies each entry into new_dir under the same name, recursing into subdirectories. Returns
     * false on the first file or subfolder, at any depth, that fails to copy.
     */
    private boolean scopedCopyDelete(File old_dir, File new_dir) {
        // The channels and streams are declared outside the loop and reassigned for each file; the
        // finally block closes those of the current file.
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        FileInputStream fis = null;
        FileOutputStream fos = null;

        File[] files = old_dir.listFiles();
        for (File file : files) {
            // The target has the same name under new_dir, and an existing file there is
            // overwritten by FileOutputStream.
            File temp = new File(new_dir.getAbsolutePath() + File.separator + file.getName());
            if (file.isDirectory()) {
                // mkdir returns false when the folder already exists, so the isDirectory check
                // lets a rerun after a partial copy continue into it.
                if (!temp.mkdir() && !temp.isDirectory()) return false;
                if (!scopedCopyDelete(file, temp)) return false;

            } else {
                try {
                    fis = new FileInputStream(file);
                    fos = new FileOutputStream(temp);

                    inChannel = fis.getChannel();
                    outChannel = fos.getChannel();

                    // Asks the channel to transfer size() bytes starting at offset 0 into the
                    // output channel.
                    inChannel.transferTo(0, inChannel.size(), outChannel);

                } catch (Exception e) {
                    return false;

                } finally {
                    try {
                        if (inChannel != null)
                            inChannel.close();
                        if (outChannel != null)
                            outChannel.close();

                        if (fis != null)
                            fis.close();
                        if (fos != null)
                            fos.close();

                    } catch (IOException e) { }

                }
                // Only plain source files are deleted here, once the target exists; empty folders
                // are left for scopedRemoveDirectory.
                if (temp.exists()) file.delete();

            }
        }
        return true;
    }

    private void scopedRemoveDirectory(File path) {
        // Depth-first, so children are deleted before their parent, because File.delete cannot
        // remove a non-empty directory.
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            for (File file : files) {
                scopedRemoveDirectory(file);
            }
        }
        path.delete();
    }


    //---------------------------------------------------------------
    // 권한 관련 소스
    private boolean checkWritePermission(int requestCode) {
        boolean granted = true;
        // Below M, storage permission is granted at install, so granted stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasWritePermission()) {
                granted = false;
                String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, requestCode);
            }
        }
        return granted;
    }

    private boolean hasWritePermission() {
        int res = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001: {
                // An empty result array counts as denied. A denial starts no task and leaves the
                // page as it is.
                boolean readAccepted = (grantResults.length>0) && (grantResults[0]==PackageManager.PERMISSION_GRANTED);
                if (readAccepted) {
                    new ScopedStorageAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            }
        }
    }

    private void startMainActivity() {
        startActivity(new Intent(ScopedActivity.this, TagNDiaryActivity.class));
        // Finishing removes this activity, so back from the main screen does not return here.
        finish();

        overridePendingTransition(R.anim.n_fade_in, R.anim.hold);
    }


    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. For example, a press at t=0 shows the toast, and a
        // press at t=1500 finishes; a press at t=2500 instead shows the toast again and resets the
        // time.
        if (System.currentTimeMillis() - pressTime < 2000) {
            finish();
            overridePendingTransition(0, R.anim.fade_zoom_out);

        } else {
            Utils.showToast(this, getString(R.string.diary_30));
            pressTime = System.currentTimeMillis();

        }
    }


    //--------------------------------------------------------------------------
    // 0부터 시작
    class SplashPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Pages in display order; a view's index in this list is its pager position.
         */
        private ArrayList<View> views = new ArrayList<>();
        private int currentPosition = 0;

        @Override
        public int getItemPosition(Object object) {
            // Views no longer in the list return POSITION_NONE, so the pager drops them after
            // notifyDataSetChanged; the others keep their index.
            int index = views.indexOf (object);
            return (index == -1) ? POSITION_NONE : index;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page view itself is returned as the item key, which isViewFromObject matches by
            // identity.
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View v, @NonNull Object obj) {
            return v == obj;
        }


        @Override public int getCount() {
            return views.size();
        }

        public int addView (View v) {
            return addView(v, views.size());
        }

        public int addView (View v, int position) {
            // Inserting in the middle shifts every later page one position up.
            views.add(position,v);
            return position;
        }

        public int removeView (ViewPager pager, View v) {
            return removeView(pager, views.indexOf(v));
        }

        public int removeView (ViewPager pager, int position) {
            // Detaching and reattaching the adapter makes the pager rebuild all pages after the
            // removal.
            pager.setAdapter(null);
            views.remove(position);
            pager.setAdapter(this);
            return position;
        }

        public View getView (int position) {
            return views.get(position);
        }

        @Override public void onPageScrollStateChanged(int state) { }
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

    }

}
