/*
 * Takes text and images shared from other apps and puts them into a new memo, reusing the memo-add
 * screen. onCreate marks the launch as a share before the parent setup runs. When the parent
 * starts a new memo, receivedShareIntent reads the intent's action and MIME type and sends text to
 * the editor and image URIs to a background loader. On Android 7.0 and later, SetPhotoViewNougat
 * downscales and saves each image and inserts the saved file names into the editor. Earlier
 * versions fill the inherited mSelection list and run the parent's SetPhotoView. Saving the memo
 * flags an open main screen to refresh, then closes.
 */
package com.zenreno.diary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.bitmap.BitmapResizerFactory;
import com.zenreno.lib.bitmap.BitmapUtils;
import com.zenreno.lib.loadingview.CircularLoadingView;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;
import com.zenreno.youtube.YoutubeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TagNShareActivity extends TagNAddActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the parent's setup already sees this launch as a share.
        isShareIntent = true;
        super.onCreate(savedInstanceState);
    }

    /**
     * 새 메모 작성하기
     */
    @Override
    public void NewMemo() {
        super.NewMemo();
        // Runs after the parent has prepared the empty memo, so shared content goes into a fresh
        // editor.
        receivedShareIntent();
    }

    /**
     * 다른 앱에서 공유하여 들어온 객체 종류 판별
     */
    void receivedShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND and ACTION_SEND_MULTIPLE with a non-null type are handled; any other
        // action or type leaves the memo empty.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent);
            } else if (type.startsWith("image/")) {
                // Image shares also pass through the text handler, so a subject or caption sent
                // with a photo is inserted before the image.
                handleSendText(intent);
                handleSendImage(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // Multiple shares are accepted for image types only; a multi-item text share inserts
            // nothing.
            if (type.startsWith("image/")) {
                handleSendText(intent);
                handleSendMultipleImages(intent);
            }
        }
    }

    /**
     * 텍스트 넣기
     */
    void handleSendText(Intent intent) {
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String message = intent.getStringExtra(Intent.EXTRA_TEXT);

        // Check: Youtube Url
        if (YoutubeUtils.isYoutubeUrl(message)) {
            // A YouTube link is inserted as a video entry, and a non-empty subject follows it as
            // separate text.
            editor.insertYoutube(message);

            if (!TextUtils.isEmpty(subject)) {
                editor.insertShareText(subject);
            }

        } else {
            if (!TextUtils.isEmpty(subject)) {
                // Otherwise subject and text are joined with a newline, e.g. subject "Trip" and
                // text "Day 1" become "Trip\nDay 1"; either one alone is used as is, and if both
                // are empty nothing is inserted.
                message = TextUtils.isEmpty(message) ? subject : subject + "\n" + message;
            }
            if (!TextUtils.isEmpty(message)) {
                editor.insertShareText(message);
            }
        }
    }

    /**
     * 단일 사진 넣기
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            // Makes sure the image directory exists before the loader writes files into it.
            PathUtils.createDirectory(PathUtils.DIRECTORY_IMAGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The single URI is wrapped in a one-element list so it goes through the same
                // loader as multiple images.
                ArrayList<Uri> uriList = new ArrayList<>();
                uriList.add(imageUri);
                new SetPhotoViewNougat(loading, uriList).execute();
            } else {
                // Cleared first so URIs from an earlier pick are not loaded again.
                mSelection.clear();
                mSelection.add(imageUri);
                new TagNAddActivity.SetPhotoView(loading).execute();
            }
        }
    }

    /**
     * 다중 사진 넣기
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A missing stream extra does nothing; an empty list reaches the loader, which then
        // inserts nothing.
        if (imageUris != null) {
            PathUtils.createDirectory(PathUtils.DIRECTORY_IMAGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                new SetPhotoViewNougat(loading, imageUris).execute();
            } else {
                mSelection.clear();
                // Caps the count at Utils.PHOTOCOUNT, e.g. 12 shared images with a cap of 10 keep
                // only the first 10.
                int imageSize = Math.min(imageUris.size(), Utils.PHOTOCOUNT);
                for (int i = 0; i < imageSize; i++) {
                    mSelection.add(imageUris.get(i));
                }
                new TagNAddActivity.SetPhotoView(loading).execute();
            }
        }
    }

    @Override
    protected void CreateMemoAction() {
        super.CreateMemoAction();
        // 열려있는 메인 화면이 실행중이면 새로 그리기 Flag
        if (TagNDiaryActivity.PopActivity != null && !TagNDiaryActivity.PopActivity.isFinishing()) {
            Utils.savePrefs("SHARED_MEMO", true);
        }
        // Closes the share screen right after saving instead of staying in edit mode.
        mFinish();
    }

    /**
     * Set Photo View
     * Android 7.0(Nougat) 원본 사진 크기 최적화
     */
    public class SetPhotoViewNougat extends AsyncTaskExecutorService<Uri, Void, ArrayList<String>> {
        // Property - CircularLoadingView
        CircularLoadingView loading;
        // Property - ArrayList
        ArrayList<String> imageArray = new ArrayList<>();
        ArrayList<Uri> imageUris;

        // Initialize Constructor
        private SetPhotoViewNougat(CircularLoadingView loading, List<Uri> mSelection) {
            this.loading = loading;
            // Copies the list, so later changes to the caller's list do not affect this task.
            imageUris = new ArrayList<>(mSelection);
        }

        @Override
        protected void onPreExecute() {
            // 로딩바 표시
            loading.setVisibility(View.VISIBLE);
            // The loading indicator starts on the UI thread before the background work begins.
            loading.startAnim();
        }

        @Override
        protected ArrayList<String> doInBackground(Uri uri) {
            if (!imageUris.isEmpty()) {
                // Same PHOTOCOUNT cap as the pre-7.0 path.
                int imageSize = Math.min(imageUris.size(), Utils.PHOTOCOUNT);
                for (int i = 0; i < imageSize; i++) {
                    // Each image is decoded to fit within 1600 by 1600 in RGB_565, which uses two
                    // bytes per pixel and no alpha; a null result, such as an unreadable source,
                    // is skipped.
                    Bitmap tmpBitmap = BitmapResizerFactory.scaleDownBitmap(TagNShareActivity.this, imageUris.get(i), 1600, 1600, Bitmap.Config.RGB_565, false, false);
                    if (tmpBitmap != null) {
                        // Names are a timestamp plus a 1-based index, e.g. the third image becomes
                        // "<time>_3.jpg", so images from one share do not collide; the index
                        // follows the source position, so a skipped image leaves a gap in the
                        // numbering.
                        String number = "_" + (i + 1);
                        String fileName = TagNShareActivity.this.getTime() + number + ".jpg";
                        String filePath = PathUtils.DIRECTORY_IMAGE + fileName;
                        BitmapUtils.saveBitmap(tmpBitmap, new File(filePath));
                        // Only the file name, not the full path, is collected for the editor.
                        imageArray.add(fileName);
                    }
                }
            }
            return imageArray;
        }

        @Override
        protected void onPostExecute(ArrayList<String> imageArray) {
            // Runs on the UI thread and hides the indicator even when no image was saved.
            loading.setVisibility(View.GONE);
            loading.stopAnim();

            // If every image failed to decode, the editor is left unchanged.
            if (!imageArray.isEmpty()) {
                editor.insertImage(imageArray);
            }
        }
    }

}
