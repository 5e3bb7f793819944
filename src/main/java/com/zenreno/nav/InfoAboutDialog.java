/*
 * Bottom-pager-styled dialog whose content is chosen by mode: mode 1 fills a layout with the app's
 * storage locations, and mode 2 shows a static license layout. Both modes get a toolbar whose back
 * arrow dismisses the dialog.
 */
package com.zenreno.nav;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;

/**
 * データ保存先・ライセンス情報を表示するダイアログ
 */
public class InfoAboutDialog extends Dialog {
    private Context context;
    private int mode;


    public InfoAboutDialog(Context context, int mode) {
        // mode is read only in onCreate, so it stays fixed for the dialog's life.
        super(context, R.style.BottomPager);

        this.context = context;
        this.mode = mode;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);

        // 画面設定 (1: データ保存先, 2: ライセンス)
        switch (mode) {
            case 1:
                setContentView(R.layout.info_datapath_dialog);
                initToolbar(context.getString(R.string.info_16));
                // initUI runs only for mode 1, since it looks up the path views that belong to
                // that layout.
                initUI();
                break;

            case 2:
                setContentView(R.layout.info_license_dialog);
                initToolbar(context.getString(R.string.info_11));
                break;
        }
    }


    private void initToolbar(String title) {
        // Title設定
        TextView mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(title);

        // 閉じるボタン
        ImageView mCloseButton  = (ImageView) findViewById(R.id.toolbar_close);
        mCloseButton.setImageResource(R.drawable.ic_action_back_a);
        mCloseButton.setOnClickListener(v -> dismiss());
    }

    private void initUI() {
        TextView pathPhoto = findViewById(R.id.info_path_photo);
        TextView pathAudio = findViewById(R.id.info_path_audio);
        TextView pathVideo = findViewById(R.id.info_path_video);
        TextView pathFile = findViewById(R.id.info_path_file);
        TextView pathDb = findViewById(R.id.info_path_db);
        TextView pathTakePictures = findViewById(R.id.info_path_takepictures);
        TextView pathGdrive = findViewById(R.id.info_path_gdrive);

        pathPhoto.setText(PathUtils.DIRECTORY_IMAGE);
        pathAudio.setText(PathUtils.DIRECTORY_AUDIO);
        pathVideo.setText(PathUtils.DIRECTORY_VIDEO);
        pathFile.setText(PathUtils.DIRECTORY_FILE);
        pathDb.setText(PathUtils.DIRECTORY_BACKUP);
        // The camera picture path is built from the public Pictures directory plus a tagndiary
        // subfolder, not from PathUtils.
        pathTakePictures.setText(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                "/tagndiary/");
        // The Drive location is a fixed string resource rather than a filesystem path.
        pathGdrive.setText(context.getString(R.string.info_23));

    }
}
