/*
 * Copies a backup folder from shared storage into the app's external files directory, then opens
 * RestoreDbDialog so the user can restore one backup. From API level Q on, the user picks a folder
 * through the Storage Access Framework, and onActivityResult hands the tree URI to
 * startScopedStorage; on older versions startLegacyStorage reads a fixed tagndiary folder
 * directly. Both routes require a non-empty backup subfolder before starting ScopedStorageAsync,
 * which copies the tree off the UI thread with one of the two DirCopy overloads. When the restore
 * dialog closes the activity finishes, returning RESULT_OK only if a restore succeeded.
 */
package com.zenreno.sync;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.zenreno.dialog.SettingsInfoSaf;
import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.loadingview.CircularLoadingView;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class RestoreStorage extends BaseActivity {

    private CircularLoadingView loading;
    /**
     * initUI and ScopedStorageAsync switch these between the picker prompt, progress and error
     * states.
     */
    private TextView title, button, more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_restore_stroage);
        initUI();

        backPressedCallback();
    }

    private void initUI() {
        title = findViewById(R.id.restore_title);
        loading = findViewById(R.id.restore_loading);
        button = findViewById(R.id.restore_button);
        more = findViewById(R.id.restore_more);

        // From Q on, nothing is copied until the user taps the button and picks a folder; below Q
        // the legacy folder is checked at once and the picker controls are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            more.setOnClickListener(v -> {
                new SettingsInfoSaf(this).show();
            });

            button.setOnClickListener(v -> {
                startSafForDirPermission();
            });
        } else {
            title.setText(getString(R.string.settings_053));
            button.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            startLegacyStorage();
        }
    }

    //권한 정보
    private void startSafForDirPermission() {
        // OPEN_DOCUMENT : SAF 시스템과 상호 작용 시작.
        // OPEN_DOCUMENT_TREE : SAF 시스템과 상호 작용을 시작하며, 선택된 디렉토리에서 모든 디렉토리들에 접근.
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Request code REQUEST_SAF_DIR must match the check in onActivityResult.
        Utils.callActivityForResult(this, i, Utils.REQUEST_SAF_DIR, R.anim.n_fade_in);
    }

    // 권한을 체크하여 Backup 폴더 복원
    public void getDirPermission() {
        // A stored tree URI is reused when present; an empty value sends the user to the picker.
        String uriTree = Utils.pref.getString("uriTree", "");

        if (TextUtils.isEmpty(uriTree)) {
            startSafForDirPermission();
        } else {
            try {
                Uri uri = Uri.parse(uriTree);
                // Only the read and write grant bits of this activity's launching intent are
                // passed to takePersistableUriPermission.
                int i = getIntent().getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(uri, i);
                startScopedStorage(uri);
            } catch (SecurityException e) {
                startSafForDirPermission();
            }
        }
    }

    /**
     * Logs the picked tree's URI and name and each child's name and size; it changes nothing.
     */
    private void getDirInfo(Uri uri){
        DocumentFile pickedDir = DocumentFile.fromTreeUri(this, uri); // 권한이 설정된 폴더 Uri가 전달
        String dirUri = pickedDir.getUri().toString(); //Directory Uri 확인
        String dirName = pickedDir.getName();   //Directory 이름 확인
        Log.e("Dir Info", "Uri: " + dirUri + "\n" + "Name: " + dirName);

        for (DocumentFile file : pickedDir.listFiles()) {
            Log.e("result", "Found file " + file.getName() + " with size " + file.length()); //해당 디렉토리에 파일 정보 확인
        }
    }

    /**
     * Uri로 부터 FileName을 가져옴
     * @param uri
     * @return
     */

    public String getFileName(Uri uri) {
        String result = null;
        // For content URIs the provider's display name is used; for other schemes, or when the
        // query yields no row, the last path segment is returned.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful REQUEST_SAF_DIR result with a non-null URI starts the copy; a
        // cancelled picker leaves the prompt showing.
        if (resultCode == RESULT_OK && requestCode == Utils.REQUEST_SAF_DIR) {
            Uri uri;
            if (intent != null) {
                uri = intent.getData();
                if (uri != null) {
                    // [핵심 1] 사용자가 Tree Uri 를 선택하면 URI에 접근인식을 위해 중요
                    startScopedStorage(uri);
                }
            }
        }
        // This flag is cleared after every result, including cancelled and unrelated ones.
        Utils.lockState2 = false;
    }

    private void startLegacyStorage() {
        // The copy starts only if this folder holds a backup directory with at least one entry,
        // and then the whole tagndiary folder is copied, not just backup.
        File parent = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tagndiary");
        if (parent.exists() && parent.isDirectory()) {
            File[] files = parent.listFiles();
            if (files != null) {
                for (File file : files) {
                    if ("backup".equals(file.getName()) && file.isDirectory()) {
                        File[] backups = file.listFiles();
                        if (backups != null && backups.length > 0) {
                            new ScopedStorageAsync(parent).execute();
                            return;
                        }
                    }
                }
            }
        }

        // Reached when the folder, its backup directory or that directory's contents are missing.
        Utils.showToast(this, getString(R.string.settings_055));
    }

    private void startScopedStorage(Uri uri) {
        // Three failure cases give three messages: a null tree, a picked folder not named
        // tagndiary, or a tagndiary folder without a non-empty backup child.
        DocumentFile parent = DocumentFile.fromTreeUri(this, uri);
        if (parent != null) {
            if ("tagndiary".equals(parent.getName())) {
                for (DocumentFile file : parent.listFiles()) {
                    if ("backup".equals(file.getName()) && file.listFiles().length > 0) {
                        new ScopedStorageAsync(uri).execute();
                        return;
                    }
                }

                Utils.showToast(this, getString(R.string.settings_055));
            } else
                Utils.showToast(this, getString(R.string.settings_052));
        } else
            Utils.showToast(this, getString(R.string.settings_054));
    }

    /**
     * Exactly one of uri and root is set, by the constructor used; doInBackground checks uri ==
     * null to choose the File or the DocumentFile copy.
     */
    public class ScopedStorageAsync extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        File root;
        Uri uri;

        protected ScopedStorageAsync(Uri uri) {
            this.uri = uri;
        }

        protected ScopedStorageAsync(File file) {
            this.root = file;
        }

        @Override
        protected void onPreExecute() {
            // Hides the picker controls and shows the spinner while the copy runs.
            title.setText(getString(R.string.settings_053));
            more.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
        }

        @Override
        protected Boolean doInBackground(Void v) {
            // Children of the source folder are copied straight into the app-specific files
            // directory, so backup lands at target/backup; if that directory is unavailable the
            // task reports failure.
            File target = getExternalFilesDir(null);
            if (target != null) {
                if (uri == null) {
                    return DirCopy(root, target);   //여기서 Backup 폴더에 파일을 복원
                } else {
                    DocumentFile parent = DocumentFile.fromTreeUri(RestoreStorage.this, uri);
                    if (parent != null) {
                        boolean result = DirCopy(parent, target);
                        return result;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            loading.stopAnim();
            loading.setVisibility(View.GONE);
            // On success the restore list opens; dismissing it always finishes this activity, with
            // RESULT_OK set only when isRestore() is true.
            if (aBoolean) {
                RestoreDbDialog restoreDbDialog = new RestoreDbDialog(RestoreStorage.this);
                restoreDbDialog.setOnDismissListener(dialogInterface -> {
                    if (restoreDbDialog.isRestore()) {
                        Intent intent = RestoreStorage.this.getIntent();
                        RestoreStorage.this.setResult(RESULT_OK, intent);
                    }
                    RestoreStorage.this.finish();
                });
                restoreDbDialog.show();
            } else if (uri != null) {
                title.setText(getString(R.string.settings_050));
                more.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                Utils.showToast(RestoreStorage.this, getString(R.string.file_42));
            } else {
                title.setText(getString(R.string.file_42));
                title.setTextColor(ContextCompat.getColor(RestoreStorage.this, R.color.date_red));
            }
        }
    }

    // 레거시 스토리지 접근 권한이 아닌 파일 복사
    public static boolean DirCopy(File fromD, File toD) {
        // Mirrors fromD into toD recursively, keeping each entry's name. The first exception in a
        // file copy, or a failing subdirectory, returns false at once, and files already copied
        // stay in place.
        for (File fromFile : fromD.listFiles()) {
            File toFile = new File(toD.getAbsolutePath() + File.separator + fromFile.getName()); //파일 위치에 따라 복사 위치를 설정
            if (!fromFile.isDirectory()) {
                FileChannel fileChannel = null;
                FileChannel destinationChannel = null;
                FileInputStream originFileInput = null;
                FileOutputStream copyFileOutput = null;
                try {
                    originFileInput = new FileInputStream(fromFile);
                    copyFileOutput = new FileOutputStream(toFile);

                    // transferTo is called once for the full size; streams and channels are closed
                    // in finally whatever the outcome, and close errors are ignored.
                    fileChannel = originFileInput.getChannel();
                    destinationChannel = copyFileOutput.getChannel();

                    // 전송을 위해 FileChannel의 transferTo 사용
                    fileChannel.transferTo(0, fileChannel.size(), destinationChannel);
                } catch (Exception e) {
                    return false;
                } finally {
                    try {
                        if (fileChannel != null) {
                            fileChannel.close();
                        }
                        if (destinationChannel != null) {
                            destinationChannel.close();
                        }
                        if (originFileInput != null) {
                            originFileInput.close();
                        }
                        if (copyFileOutput != null) {
                            copyFileOutput.close();
                        }
                    } catch (IOException e) {
                    }
                }
                //하위 디렉토리 복사
            } else {
                // If the directory cannot be created, the first file copy into it throws and false
                // is returned.
                toFile.mkdirs();
                if (!DirCopy(fromFile, toFile)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same recursion as the File overload, but each source file is read through a read-only
     * descriptor from the content resolver, since a tree URI gives no direct path.
     */
    public boolean DirCopy(DocumentFile fromD, File toD) { // 소스 디렉토리, 타겟 디렉토리
        for (DocumentFile fromFile : fromD.listFiles()) {
            File toFile = new File(toD.getAbsolutePath() + File.separator + fromFile.getName()); //파일 위치에 따라 복사 위치를 설정
            if (!fromFile.isDirectory()) {
                FileChannel fileChannel = null;
                FileChannel destinationChannel = null;
                FileInputStream originFileInput = null;
                FileOutputStream copyFileOutput = null;
                ParcelFileDescriptor descriptor = null;
                try {
                    descriptor = getContentResolver().openFileDescriptor(fromFile.getUri(), "r");
                    originFileInput = new FileInputStream(descriptor.getFileDescriptor());
                    copyFileOutput = new FileOutputStream(toFile);

                    fileChannel = originFileInput.getChannel();
                    destinationChannel = copyFileOutput.getChannel();

                    // 전송을 위해 FileChannel의 transferTo 사용
                    fileChannel.transferTo(0, fileChannel.size(), destinationChannel);
                } catch (Exception e) {
                    return false;
                } finally {
                    try {
                        if (fileChannel != null) {
                            fileChannel.close();
                        }
                        if (destinationChannel != null) {
                            destinationChannel.close();
                        }
                        // This overload closes the descriptor along with both channels.
                        if (descriptor != null) {
                            descriptor.close();
                        }
                    } catch (IOException e) {
                    }
                }
                //하위 디렉토리 복사
            } else {
                toFile.mkdirs();
                if (!DirCopy(fromFile, toFile)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void backPressedCallback() {
        // Registered enabled, so Back always goes through backAction, which only finishes the
        // activity.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        finish();
    }
}
